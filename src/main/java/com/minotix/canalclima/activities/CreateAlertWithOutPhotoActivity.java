/*
 * Builds a weather alert without a photo: the user picks an alert type from a sliding right-hand
 * menu, and optionally a subtype, an intensity, a tint colour, an emoticon and a comment. onCreate
 * loads the cached home climate and location, wires the views, then fetches the type list, which
 * fills the menu fragment and opens it. A type choice arrives as an EventBus event on the main
 * thread, and a type with subtypes triggers a second request that fills an in-screen list. Panels
 * are switched by the setView helpers, keyed by small mode numbers, and the chosen values wait in
 * the String fields type, subType, intensity and tipoAlerta until publish. Publish needs a
 * non-empty type and subType; it captures the content layout as a JPEG, locks the screen into a
 * share view and posts the file with the chosen values, and a successful upload closes the
 * activity.
 */
package com.minotix.canalclima.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertTypeVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.VO.LocationVO;
import com.minotix.canalclima.adapter.GridEmoticonAdapter;
import com.minotix.canalclima.adapter.ListAlertTypeAdapter;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.MenuRightSlidingFragment;
import com.minotix.canalclima.util.ImageUtil;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the action-bar, accept, cancel and toolbar buttons;
 * the colour swatches, the emoticon grid and the subtype list use their own listeners.
 */
public class CreateAlertWithOutPhotoActivity extends SlidingActivity implements View.OnClickListener {

	private Activity mContext;

	/**
	 * The layout whose drawing cache becomes the published image, so whatever is visible inside it
	 * at publish time (labels, tinted icons, emoticon, comment) ends up in the JPEG.
	 */
	private RelativeLayout mRelativeContent;

	private ImageView mImgAlertIco;
	private ImageView mImgShare;
	private ImageView mImgPhotoBack;
	private ImageView mImgBackGround;
	private ImageView mImgIntensity;
	private ImageView mImgTemperature;
	private ImageView mImgAcceptIntensity;
	private ImageView mImgCancelIntensity;
	private ImageView mImgAcceptEmoticon;
	private ImageView mImgCancelEmoticon;
	private ImageView mImgAcceptColor;
	private ImageView mImgButEmoticon;
	private ImageView mImgAcceptComment;
	private ImageView mImgCancelComment;
	private ImageView mImgEmoticon;

	/**
	 * Mode 0 for setViewColors, setViewEmoticon and setViewComment, meaning open the panel in
	 * place of the home toolbar; modes 1 to 3 are passed as plain literals.
	 */
	private static final int FROM_HOME = 0;
	/**
	 * JPEG quality handed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private static final int PICTURE_QUALITY = 90;
	/**
	 * Request code used only when starting the share chooser.
	 */
	private static final int SELECT_PHOTO = 100;

	private ImageView mImgMenu;

	private TextView mLabBack;
	private TextView mLabCity;
	private TextView mLabTemperature;
	private TextView mLabAlert;
	private TextView mLabIntensity;
	private TextView mLabComment;

	private RelativeLayout mRelativeHome;
	private RelativeLayout mRelativeColors;
	private RelativeLayout mRelativeShare;

	private LinearLayout mLinearSubType;
	private LinearLayout mLinearAlertLab;
	private LinearLayout mLinearSeekIntensity;
	private LinearLayout mLinearEmoticon;
	private LinearLayout mLinearAcceptComment;
	private LinearLayout mLinearComment;
	private LinearLayout mLinearPublish;

	private SeekBar mSeekAjustType;

	private HomeClimate mClimate;
	private LocationVO location;

	private ImageView mImgComment;
	private ImageView mImgCommentGlobe;
	private ImageView mImgLineComment;
	private ImageView mImgColors;
	private ImageView mImgColorWhite;
	private ImageView mImgColorBlue;
	private ImageView mImgColorYellow;
	private ImageView mImgColorViolet;
	private ImageView mImgColorBlack;

	private EditText mTxtComment;

	private ListView mListSubType;

	private Fragment mFragmentMenu;

	private FragmentTransaction fragTransaction;

	private ListAlertTypeAdapter mAdapterListType;

	private GridEmoticonAdapter AdapterGridEmoticon;

	private GridView mGridEmoticon;

	// Services
	private ServicesUrl mServices;
	private AsyncHttpClient mClient;

	private ShowProgress mDialog;

	/**
	 * The default bus; registration in onCreate and release in onDestroy limit onEventMainThread
	 * to this activity's lifetime.
	 */
	private EventBus mEventBus = EventBus.getDefault();

	/**
	 * Values sent on publish: type comes from the menu event, and subType comes from the event
	 * ("0" when the type has no subtypes) or from the subtype list. intensity holds the label
	 * string last returned by ImageUtil.setIntensity, or "0" after a reset. tipoAlerta is the
	 * chosen subtype's name and is used only in the share subject.
	 */
	private String type = "";
	private String subType = "";
	private String intensity = "0";
	private String tipoAlerta = "";

	/**
	 * Becomes true once a non-empty comment is accepted and is never reset here, so from then on
	 * subtype picks and intensity accept or cancel leave the comment button hidden.
	 */
	private boolean haveComment = false;

	/**
	 * Last swatch colour, used to tint emoticons picked from the grid; only swatch taps set it,
	 * not the initial white applied in onCreate, so it keeps the int default 0 until a swatch is
	 * chosen.
	 */
	private int mCurrentColor;
	/**
	 * Assigned only in setCreateImageAlertPublish, so sharing uses the file written by the most
	 * recent publish attempt.
	 */
	private File alertShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_alert_without_photo);
		// SlidingActivity needs a behind view; initSlidingMenu also installs the same frame layout
		// as the secondary menu.
		setBehindContentView(R.layout.menu_rigth_frame);

		mContext = this;

		mServices = new ServicesUrl(mContext);
		mDialog = new ShowProgress(mContext);
		mClient = new AsyncHttpClient();
		mEventBus.register(this);

		AdapterGridEmoticon = new GridEmoticonAdapter(this);

		// Both are read once: mClimate supplies the city and temperature labels and the posted
		// city, and location supplies the posted coordinates.
		mClimate = SharedPreferencesHelper.getHomeInfo(this);
		location = SharedPreferencesHelper.getMyLocation(this);

		// initGUI must run before the later calls, which all use views it looks up; the final
		// setColor(Color.WHITE) gives the icons and labels their starting tint.
		initActionBar();
		initGUI();
		initSlidingMenu();
		initRequest();
		setTextAlertClimate();
		setSeekAjust();
		setGUIColors();
		setColor(Color.WHITE);
	}

	private void initGUI() {

		mImgBackGround = (ImageView) findViewById(R.id.img_background);
		mImgPhotoBack = (ImageView) findViewById(R.id.img_back);
		// Both background views start with a square placeholder sized to the display width (see
		// setSizeImage).
		setSizeImage(mImgBackGround);
		setSizeImage(mImgPhotoBack);

		mImgIntensity = (ImageView) findViewById(R.id.img_intensity);
		mImgComment = (ImageView) findViewById(R.id.img_comment);
		mImgColors = (ImageView) findViewById(R.id.img_settings);
		mImgTemperature = (ImageView) findViewById(R.id.img_temperature);
		mImgCommentGlobe = (ImageView) findViewById(R.id.img_comment_globe);
		mImgLineComment = (ImageView) findViewById(R.id.img_line_comment);
		mImgEmoticon = (ImageView) findViewById(R.id.img_emoticon);
		mImgShare = (ImageView) findViewById(R.id.img_share);

		mLabCity = (TextView) findViewById(R.id.lab_city);
		mLabTemperature = (TextView) findViewById(R.id.lab_temperature);
		mLabAlert = (TextView) findViewById(R.id.lab_alert);
		mLabIntensity = (TextView) findViewById(R.id.lab_intensity);
		mImgAlertIco = (ImageView) findViewById(R.id.img_alert_ico);
		mLabComment = (TextView) findViewById(R.id.lab_comment);

		mImgAcceptIntensity = (ImageView) findViewById(R.id.img_accept_intensity);
		mImgCancelIntensity = (ImageView) findViewById(R.id.img_cancel_intensity);
		mImgAcceptColor = (ImageView) findViewById(R.id.img_accept_color);
		mImgAcceptEmoticon = (ImageView) findViewById(R.id.img_accept_emoticon);
		mImgCancelEmoticon = (ImageView) findViewById(R.id.img_cancel_emoticon);
		mImgButEmoticon = (ImageView) findViewById(R.id.img_but_emoticon);
		mImgAcceptComment = (ImageView) findViewById(R.id.img_accept_comment);
		mImgCancelComment = (ImageView) findViewById(R.id.img_cancel_comment);

		mRelativeHome = (RelativeLayout) findViewById(R.id.relative_home);
		mRelativeColors = (RelativeLayout) findViewById(R.id.relative_colors);
		mRelativeShare = (RelativeLayout) findViewById(R.id.relative_share);
		mRelativeContent = (RelativeLayout) findViewById(R.id.relative_content);
		// Enabling the drawing cache lets setCreateImageAlertPublish read the rendered layout as a
		// bitmap through getDrawingCache.
		mRelativeContent.setDrawingCacheEnabled(true);
		mLinearSubType = (LinearLayout) findViewById(R.id.linear_list_alert_type);
		mLinearAlertLab = (LinearLayout) findViewById(R.id.linear_alert_lab);
		mLinearSeekIntensity = (LinearLayout) findViewById(R.id.linear_adjust_alert);
		mLinearEmoticon = (LinearLayout) findViewById(R.id.linear_emoticon);
		mLinearAcceptComment = (LinearLayout) findViewById(R.id.linear_accept_comment);
		mLinearComment = (LinearLayout) findViewById(R.id.linear_comment);
		mLinearPublish = (LinearLayout) findViewById(R.id.linear_publish);

		mListSubType = (ListView) findViewById(R.id.list_alert_type);
		mSeekAjustType = (SeekBar) findViewById(R.id.seekBar_intensity);
		mGridEmoticon = (GridView) findViewById(R.id.grid_emoticon);
		mTxtComment = (EditText) findViewById(R.id.txt_comment);

		mGridEmoticon.setAdapter(AdapterGridEmoticon);
		mGridEmoticon.setOnItemClickListener(new GridItemClickEmoticon());

		mImgAcceptIntensity.setOnClickListener(this);
		mImgAcceptColor.setOnClickListener(this);
		mImgAcceptComment.setOnClickListener(this);
		mImgAcceptEmoticon.setOnClickListener(this);
		mImgCancelEmoticon.setOnClickListener(this);
		mImgCancelComment.setOnClickListener(this);
		mImgCancelIntensity.setOnClickListener(this);
		mImgComment.setOnClickListener(this);
		mImgButEmoticon.setOnClickListener(this);
		mImgColors.setOnClickListener(this);
		mLinearPublish.setOnClickListener(this);
		mImgShare.setOnClickListener(this);

		// A row click shows that subtype on the alert; tipoAlerta keeps its display name for the
		// share subject.
		mListSubType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long idPos) {
				setSubType(view, mAdapterListType.getItem(pos));
				tipoAlerta = mAdapterListType.getItem(pos).getSubtipo();
			}
		});
	}

	private void setGUIColors() {
		mImgColorWhite = (ImageView) findViewById(R.id.color_white);
		mImgColorBlue = (ImageView) findViewById(R.id.color_blue);
		mImgColorYellow = (ImageView) findViewById(R.id.color_yellow);
		mImgColorViolet = (ImageView) findViewById(R.id.color_violet);
		mImgColorBlack = (ImageView) findViewById(R.id.color_black);

		mImgColorWhite.setOnClickListener(clickColor);
		mImgColorBlue.setOnClickListener(clickColor);
		mImgColorYellow.setOnClickListener(clickColor);
		mImgColorViolet.setOnClickListener(clickColor);
		mImgColorBlack.setOnClickListener(clickColor);
	}

	/**
	 * Loads img_cargando through Picasso, scaled to a square whose side is the display width from
	 * Util.getSizeWidthDisplay; a width of 1080 gives 1080 by 1080.
	 */
	private void setSizeImage(ImageView img) {
		int size = Util.getSizeWidthDisplay(mContext);
		Picasso.with(this).load(R.drawable.img_cargando).resize(size, size).into(img);
	}

	/**
	 * Copies the row's icon into the alert icon, sets the label and stores the subtype id. It then
	 * resets the slider and either shows it or skips it according to the subtype's intensity flag,
	 * and hides the list. The comment button returns only if no comment has been accepted yet.
	 */
	private void setSubType(View view, AlertTypeVO type) {

		Bitmap imageType = ImageUtil.getImageType((ImageView) view.findViewById(R.id.img_alert_type), this);
		mImgAlertIco.setImageBitmap(imageType);
		setShadowText(mLabAlert, type.getSubtipo());

		subType = type.getId_subtipo();
		setIntensityView(type.isIntensidad());

		mLinearAlertLab.setVisibility(View.VISIBLE);
		mLinearSubType.setVisibility(View.GONE);
		if (!haveComment) {
			mImgComment.setVisibility(View.VISIBLE);
		}
	}

	private void setTextAlertClimate() {
		setShadowText(mLabCity, mClimate.getNameCity());
		setShadowText(mLabTemperature, mClimate.getTemperatura());
	}

	/**
	 * The black shadow has radius 0.05 and is shifted 1 px right and 2 px up, so the labels stay
	 * readable over the background.
	 */
	private void setShadowText(TextView textView, String text) {
		textView.setText(text);
		textView.setShadowLayer(0.05f, 1f, -2f, Color.BLACK);

	}

	/**
	 * The menu slides in from the right, can be dragged open only from the screen margin, and
	 * reuses the frame layout set as the behind view.
	 */
	private void initSlidingMenu() {

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowWidthRes(R.dimen.shadow_menu_right);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenuright_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setSecondaryMenu(R.layout.menu_rigth_frame);
	}

	private void initActionBar() {
		mLabBack = (TextView) findViewById(R.id.lab_back);
		mImgMenu = (ImageView) findViewById(R.id.img_menu);

		mLabBack.setOnClickListener(this);
		mImgMenu.setOnClickListener(this);
	}

	/**
	 * Fetches the alert type list and, on success, hands the "result_object" array to the menu
	 * fragment, then opens the menu so the user can choose. A JSON error is only printed; the
	 * dialog is still hidden and the menu still toggled. On HTTP failure the dialog is hidden and
	 * an "Error" toast is shown, with no retry.
	 */
	private void initRequest() {

		final String url = mServices.getUrlListAlert();

		mDialog.showDialog();
		mClient.get(url, new JsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) {

				try {
					setListMenu(response.getJSONArray("result_object"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDialog.hideDialog();
				getSlidingMenu().toggle();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				mDialog.hideDialog();
				Util.toast(mContext, "Error");
			}
		});
	}

	private void setListMenu(JSONArray jArray) {
		// replace swaps out whatever is in menu_right_frame, so a second call installs a fresh
		// fragment instead of stacking another one.
		mFragmentMenu = new MenuRightSlidingFragment(jArray);
		fragTransaction = getFragmentManager().beginTransaction().replace(R.id.menu_right_frame, mFragmentMenu);
		fragTransaction.commit();
	}

	/**
	 * When the flag is set, the slider takes the place of the home toolbar until accept or cancel;
	 * otherwise the toolbar stays.
	 */
	private void setIntensityView(boolean intensity) {
		// Each picked type or subtype starts from no intensity.
		mSeekAjustType.setProgress(0);
		// setProgress(0) may fire onProgressChanged, which writes a label string into intensity;
		// assigning "0" afterwards makes the reset value win.
		this.intensity = "0";
		if (intensity) {
			mLinearSeekIntensity.setVisibility(View.VISIBLE);
			mRelativeHome.setVisibility(View.GONE);

		} else {
			mRelativeHome.setVisibility(View.VISIBLE);
			mLinearSeekIntensity.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the label for level 0 at start. Each slider move asks ImageUtil.setIntensity for that
	 * level's icon and label, and the returned label becomes the intensity to post.
	 */
	private void setSeekAjust() {

		mLabIntensity.setText(ImageUtil.setIntensity(mContext, mImgIntensity, 0));

		mSeekAjustType.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				String intensityTemp = ImageUtil.setIntensity(mContext, mImgIntensity, progresValue);
				mLabIntensity.setText(intensityTemp);
				intensity = intensityTemp;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	/**
	 * Closes the intensity slider and brings back the home toolbar; accept and cancel both use it.
	 */
	private void setViewSeek() {
		mLinearSeekIntensity.setVisibility(View.GONE);
		mRelativeHome.setVisibility(View.VISIBLE);
	}

	/**
	 * Mode 0 opens the palette in place of the toolbar, 1 closes it and restores the toolbar, and
	 * 2 hides both while the subtype list is shown; other values do nothing.
	 */
	private void setViewColors(int from) {

		if (from == FROM_HOME) {
			mRelativeHome.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.VISIBLE);
		} else if (from == 1) {
			mRelativeHome.setVisibility(View.VISIBLE);
			mRelativeColors.setVisibility(View.GONE);
		} else if (from == 2) {
			mRelativeHome.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.GONE);
		}

	}

	/**
	 * Mode 0 opens the emoticon grid in place of the toolbar, 1 keeps the chosen emoticon and
	 * restores the toolbar, 2 hides both for the subtype list, and 3 also hides the emoticon on
	 * the alert, dropping the choice.
	 */
	private void setViewEmoticon(int from) {

		if (from == FROM_HOME) {
			mRelativeHome.setVisibility(View.GONE);
			mLinearEmoticon.setVisibility(View.VISIBLE);

		} else if (from == 1) {
			mLinearEmoticon.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);

		} else if (from == 2) {
			mLinearEmoticon.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.GONE);

		} else if (from == 3) {
			mLinearEmoticon.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);
			mImgEmoticon.setVisibility(View.GONE);

		}

	}

	/**
	 * Mode 0 turns the screen into a comment editor, hiding the toolbar and every other panel and
	 * raising the keyboard. Mode 1 records that a comment exists and shows it in place of the
	 * comment button. Mode 2 leaves the editor and brings back the button.
	 */
	private void setViewComment(int from) {
		if (from == FROM_HOME) {

			mTxtComment.setVisibility(View.VISIBLE);
			mLinearAcceptComment.setVisibility(View.VISIBLE);
			mRelativeHome.setVisibility(View.GONE);
			mLinearComment.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.GONE);
			mImgComment.setVisibility(View.GONE);
			mLinearSeekIntensity.setVisibility(View.GONE);
			mLinearSubType.setVisibility(View.GONE);
			mLinearEmoticon.setVisibility(View.GONE);

			showKeyboardText();

		} else if (from == 1) {
			haveComment = true;
			mTxtComment.setVisibility(View.GONE);
			mLinearAcceptComment.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);
			mLinearComment.setVisibility(View.VISIBLE);
			mImgComment.setVisibility(View.GONE);
		} else if (from == 2) {

			mTxtComment.setVisibility(View.GONE);
			mLinearAcceptComment.setVisibility(View.GONE);
			mImgComment.setVisibility(View.VISIBLE);
			mRelativeHome.setVisibility(View.VISIBLE);
			mLinearComment.setVisibility(View.GONE);

		}
	}

	private void shareAlertCreate() {

		Intent share = new Intent(Intent.ACTION_SEND);

		String shareString = getResources().getString(R.string.lab_share_alert_create);
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		share.setType("image/*");
		Uri uri = Uri.fromFile(alertShare);
		share.putExtra(android.content.Intent.EXTRA_SUBJECT,
				String.format("%s %s Climaze", getString(R.string.lab_alert_of), tipoAlerta));
		share.putExtra(android.content.Intent.EXTRA_STREAM, uri);

		startActivityForResult(Intent.createChooser(share, shareString), SELECT_PHOTO);
	}

	/**
	 * Each call attaches a new editor listener, replacing the earlier one. It accepts either the
	 * IME Done action or a hardware Enter key-down, finishes the comment through setComment and
	 * hides the keyboard, and returning true marks the action as handled.
	 */
	private void showKeyboardText() {

		mTxtComment.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mTxtComment, InputMethodManager.SHOW_IMPLICIT);

		mTxtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					setComment();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mTxtComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * The trimmed text decides the outcome: "  " becomes "" and is treated like cancel (mode 2),
	 * while " Rain " is shown as "Rain" and committed (mode 1).
	 */
	private void setComment() {

		String comment = mTxtComment.getText().toString().trim();

		if (comment.equals("")) {
			setViewComment(2);
		} else {
			setShadowText(mLabComment, comment);
			setViewComment(1);
		}

	}

	/**
	 * After capture, the editing controls are hidden and menu dragging is switched off, so the
	 * alert cannot be changed while the upload runs.
	 */
	private void setViewShare() {
		mRelativeHome.setVisibility(View.GONE);
		mListSubType.setVisibility(View.GONE);
		mImgMenu.setVisibility(View.GONE);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lab_back:
			finish();
			break;
		case R.id.img_menu:
			toggle();
			break;
		case R.id.img_but_emoticon:
			setViewEmoticon(FROM_HOME);
			break;
		case R.id.img_accept_intensity:

			// ImageUtil.setLabelIntensity derives a new alert label from the current alert and
			// intensity labels, and its result replaces the alert text.
			mLabAlert.setText(ImageUtil.setLabelIntensity(mLabAlert, mLabIntensity, mContext));
			setViewSeek();

			if (!haveComment) {
				mImgComment.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.img_cancel_intensity:

			setViewSeek();
			// After a cancel, publish sends "0" as the intensity.
			intensity = "0";
			if (!haveComment) {
				mImgComment.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.img_accept_emoticon:

			setViewEmoticon(1);
			break;
		case R.id.img_cancel_emoticon:

			setViewEmoticon(3);
			break;
		case R.id.img_accept_color:

			setViewColors(1);

			break;
		case R.id.img_settings:

			setViewColors(FROM_HOME);

			break;
		case R.id.img_comment:

			setViewComment(FROM_HOME);

			break;
		case R.id.img_accept_comment:

			setComment();
			break;
		case R.id.img_cancel_comment:

			setViewComment(2);

			break;
		case R.id.linear_publish:

			// Publishing needs both a type id and a subtype id; a type without subtypes already
			// has subType "0" from onEventMainThread, so it passes this check.
			if (!type.isEmpty()) {
				if (!subType.isEmpty()) {

					setCreateImageAlertPublish();

				} else {
					Util.toast(mContext, getString(R.string.lab_tipo_subtipo));
				}
			} else {
				Util.toast(mContext, getString(R.string.lab_tipo_subtipo));
			}

			break;
		case R.id.img_share:

			shareAlertCreate();

			break;

		default:
			break;
		}
	}

	/**
	 * Each swatch maps to a colour resource, retints the alert through setColor and becomes
	 * mCurrentColor for later emoticon picks. Only the five swatch views get this listener, so the
	 * default branch is not reached from the wiring shown.
	 */
	private View.OnClickListener clickColor = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int COLOR = 0;
			switch (view.getId()) {
			case R.id.color_white:
				COLOR = getResources().getColor(R.color.color_blanco);
				break;
			case R.id.color_blue:
				COLOR = getResources().getColor(R.color.color_azul);
				break;
			case R.id.color_yellow:
				COLOR = getResources().getColor(R.color.color_amarillo);
				break;
			case R.id.color_violet:
				COLOR = getResources().getColor(R.color.color_violeta);
				break;
			case R.id.color_black:
				COLOR = getResources().getColor(R.color.color_verde);
				break;

			default:
				break;
			}

			setColor(COLOR);
			mCurrentColor = COLOR;
		}
	};

	/**
	 * Called on the main thread by EventBus when a type is picked in the menu; it closes the menu
	 * and records the type. A type with no subtypes is applied directly, with subType "0" and its
	 * own intensity flag. A type with subtypes hides the palette and emoticon panels and loads
	 * that type's subtype list into mListSubType.
	 */
	public void onEventMainThread(Events.updateListType event) {
		getSlidingMenu().toggle();

		type = event.idType;

		if (event.subTypes == 0) {

			Bitmap imageType = ImageUtil.getImageType((ImageView) event.typeView.findViewById(R.id.img_item), this);
			mImgAlertIco.setImageBitmap(imageType);
			subType = "0";
			setShadowText(mLabAlert, event.nameType);
			mLinearAlertLab.setVisibility(View.VISIBLE);
			mLinearSubType.setVisibility(View.GONE);
			setIntensityView(event.intensity);

		} else {

			setViewEmoticon(2);
			setViewColors(2);
			mDialog.showDialog();

			String url = mServices.getUrlListAlertType(event.idType);

			mLinearSubType.setVisibility(View.VISIBLE);
			mClient.get(url, new JsonHttpResponseHandler() {

				public void onSuccess(JSONObject response) {

					try {
						// The adapter is replaced on every load, so the row click handler reads
						// from the current type's list.
						mAdapterListType = new ListAlertTypeAdapter(mContext, response.getJSONArray("result_object"));
						mListSubType.setAdapter(mAdapterListType);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					mDialog.hideDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					mDialog.hideDialog();
					Util.toast(mContext, "Error");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEventBus.unregister(this);
	}

	/**
	 * SRC_ATOP keeps each icon's shape and alpha but fills it with the colour. The drawables are
	 * set back on their views, and the four labels take the same colour as text.
	 */
	private void setColor(int color) {

		Drawable icoTemperature = mImgTemperature.getDrawable();
		Drawable icoComment = mImgCommentGlobe.getDrawable();
		Drawable icoEmoticon = mImgEmoticon.getDrawable();

		icoTemperature.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		icoComment.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		icoEmoticon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		mImgTemperature.setImageDrawable(icoTemperature);

		mImgAlertIco.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		mImgCommentGlobe.setImageDrawable(icoComment);
		mImgLineComment.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		mImgEmoticon.setImageDrawable(icoEmoticon);

		mLabCity.setTextColor(color);
		mLabTemperature.setTextColor(color);
		mLabComment.setTextColor(color);
		mLabAlert.setTextColor(color);

	}

	/**
	 * Copies the tapped emoticon's drawable onto the alert and tints it with mCurrentColor; the
	 * choice stays until an emoticon cancel hides it.
	 */
	private class GridItemClickEmoticon implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ImageView emoticon = (ImageView) view.findViewById(R.id.img_emoticon);

			Drawable tempEmoticon = emoticon.getDrawable();
			mImgEmoticon.setImageDrawable(tempEmoticon);
			mImgEmoticon.setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);

			mImgEmoticon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the comment button first so it is not in the captured bitmap, then takes the content
	 * layout's drawing cache. The bitmap goes through ImageUtil.getResizedBitmap with 640 by 640
	 * and is written as a JPEG at PICTURE_QUALITY to a new file from
	 * ImageUtil.createImageAlertFile. On IOException the method returns before the share view and
	 * the upload, so the screen stays editable.
	 */
	private void setCreateImageAlertPublish() {

		mImgComment.setVisibility(View.GONE);
		Bitmap bmpImageAlert = mRelativeContent.getDrawingCache();

		bmpImageAlert = ImageUtil.getResizedBitmap(bmpImageAlert, 640, 640);

		FileOutputStream outStream = null;

		File imageAlert = ImageUtil.createImageAlertFile();
		alertShare = imageAlert;
		try {
			outStream = new FileOutputStream(imageAlert);

			bmpImageAlert.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, outStream);
			outStream.close();
		} catch (IOException e) {
			return;
		}

		setViewShare();

		initPostImage(imageAlert.getAbsolutePath());

	}

	/**
	 * Posts the alert as multipart form data: the JPEG under both "alerta" and "imagen", and the
	 * coordinates turned into strings by concatenation. It also sends the type, subtype and
	 * intensity strings, the device uid and country from Util, and the cached city name.
	 */
	private void initPostImage(String imageAlert) {

		mDialog.showDialog();

		String url = "http://app.weather-service.example/subida/crear_alerta_foto/";

		File imageAlertFile = new File(imageAlert);

		RequestParams params = new RequestParams();

		try {
			params.put("alerta", imageAlertFile.getAbsoluteFile());
			params.put("imagen", imageAlertFile.getAbsoluteFile());
			params.put("latitud", location.getLatitud() + "");
			params.put("longitud", location.getLongitud() + "");
			params.put("id_tipo", type);
			params.put("id_subtipo", subType);
			params.put("intensidad", intensity);
			params.put("uid", Util.getUid(mContext));
			params.put("codpais", Util.getCountry(mContext));
			params.put("ciudad", mClimate.getNameCity());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mClient = new AsyncHttpClient();
		// Success hides the dialog and closes the activity. Failure shows "Error", logs the
		// status, error and body together, and leaves the share view in place.
		mClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				mDialog.hideDialog();
				finish();
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				Util.toast(mContext, "Error");
				Log.d("debug", statusCode + error.toString() + content);

				mDialog.hideDialog();
			}
		});
	}
}
