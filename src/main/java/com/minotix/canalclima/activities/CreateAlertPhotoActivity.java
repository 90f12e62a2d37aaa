/*
 * Builds a weather alert picture and uploads it. The user takes a photo with a camera fragment or
 * picks one from the gallery, then lays over it the city and temperature, an alert type icon and
 * label, an optional intensity, a comment, an emoticon and a tint colour. On publish, the composed
 * layout is captured as a bitmap, scaled to 640x640 and written as a JPEG. It is then posted as a
 * multipart form together with the plain photo and the alert fields. Alert types are loaded into a
 * right-hand sliding menu, and a chosen type comes back as an EventBus event. Most state lives in
 * shared fields: isFirstTime and haveAlertaCreate, the type, subType and intensity strings, and
 * mCurrentPhotoPath. The views move between panels by toggling their visibility.
 */
package com.minotix.canalclima.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertTypeVO;
import com.minotix.canalclima.VO.DetailClimateVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.VO.LocationVO;
import com.minotix.canalclima.adapter.GridEmoticonAdapter;
import com.minotix.canalclima.adapter.ListAlertTypeAdapter;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.CameraFragment;
import com.minotix.canalclima.fragments.MenuRightSlidingFragment;
import com.minotix.canalclima.listener.CameraFragmentListener;
import com.minotix.canalclima.util.ImageUtil;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ServicesUrlCanalClima;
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
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button routed through onClick, and as the
 * CameraFragmentListener that receives captured bitmaps through onPictureTaken.
 */
public class CreateAlertPhotoActivity extends SlidingActivity implements
		OnClickListener, CameraFragmentListener {

	private FragmentTransaction fragTransaction;
	private FragmentManager mFragmentManager;
	private CameraFragment cameraFragment;
	private File mediaFile;
	private Fragment mFragmentMenu;
	private GridView mGridEmoticon;
	private AsyncHttpClient mClient;
	private ShowProgress mDialog;
	private ImageView mImgPhotoAlert,
			mImgTemperature, mImgTakePhotoFirst, mImgIntensity,
			mImgCommentGlobe, mImgLineComment, mImgComment, mImgColors,
			mImgBackGround, mImgPhotoBack, mImgTakePhotoAgain,
			mImgEmoticon, mImgAlertIco, mImgCancelIntensity,
			mImgAcceptEmoticon, mImgCancelEmoticon, mImgAcceptColor,
			mImgAcceptComment, mImgCancelComment, mImgButEmoticon,
			mImgTakeGallery, mImgShare;
	private TextView mLabCity, mLabTemperature, mLabBack,
			mLabAlert, mLabComment, mLabIntensity;
	private ImageView mImgMenu, mImgColorWhite, mImgColorBlue,
			mImgColorYellow, mImgColorViolet, mImgColorBlack,
			mImgAcceptIntensity;
	private ListAlertTypeAdapter mAdapterListType;
	private GridEmoticonAdapter AdapterGridEmoticon;
	private LinearLayout mLinearAcceptComment, mLinearSubType, mLinearAlertLab,
			mLinearComment, mLinearEmoticon, mLinearSeekIntensity,
			mLinearPublish;
	private ListView mListSubType;
	private SeekBar mSeekAjustType;
	private RelativeLayout mRelativeHome, mRelativeColors,
			mRelativeFirstTime,
			mRelativeContent, mRelativeShare;
	private View mFragmentCamera;
	private EditText mTxtComment;
	private ServicesUrl mServices;
	private ServicesUrlCanalClima mServicesCanalClima;
	private Uri mediaUri;
	private Activity mContext;
	private HomeClimate mClimate;
	private int mCurrentColor;
	/**
	 * Absolute path of the plain, un-annotated photo, which is sent as "imagen". It stays empty
	 * until a photo or gallery pick assigns it, and onDestroy deletes files only when it is
	 * non-empty.
	 */
	private String mCurrentPhotoPath = "";
	/**
	 * isFirstTime stays true until a first photo has been shown, and it decides whether closing a
	 * panel returns to the first-time panel or to the home panel. haveAlertaCreate makes back ask
	 * for confirmation instead of finishing.
	 */
	private boolean isFirstTime = true, haveAlertaCreate = false;
	/**
	 * FROM_HOME (0) also serves as the "open" code for setViewColors, setViewEmoticon and
	 * setViewComment, next to the literal codes 1, 2 and 3. SELECT_PHOTO and SHARE are request
	 * codes, and PICTURE_QUALITY is the JPEG quality on a 0 to 100 scale.
	 */
	private static final int FROM_HOME = 0, SELECT_PHOTO = 100,
			SHARE = 101, PICTURE_QUALITY = 90;
	private EventBus mEventBus = EventBus.getDefault();
	/**
	 * These three strings are sent as form fields. An empty type or subType blocks publishing. A
	 * type without subtypes sets subType to "0", which counts as set.
	 */
	private String type = "", subType = "", intensity = "0";
	/**
	 * The rendered alert JPEG, set by setCreateImageAlertPublish and read by shareAlertCreate; it
	 * is null until a publish has rendered it.
	 */
	private File alertShare;
	/**
	 * Read once in onCreate from shared preferences; its latitude and longitude go into the
	 * upload.
	 */
	private LocationVO location;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView and setBehindContentView must come before every findViewById below, and
		// SlidingActivity needs the behind view before its menu is configured.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_alert_photo);
		setBehindContentView(R.layout.menu_rigth_frame);
		mContext = this;
		mServices = new ServicesUrl(mContext);
		mDialog = new ShowProgress(mContext);
		mClient = new AsyncHttpClient();
		// Request timeout of 7000 ms for the list and subtype requests made through this client.
		mClient.setTimeout(7000);
		AdapterGridEmoticon = new GridEmoticonAdapter(this);
		mServicesCanalClima = new ServicesUrlCanalClima(this);
		// Registering here lets onEventMainThread receive Events.updateListType; onDestroy
		// unregisters it.
		mEventBus.register(this);
		// mClimate supplies the overlay text in setTextAlertClimate and the "ciudad" upload field.
		mClimate = SharedPreferencesHelper.getHomeInfo(this);
		location = SharedPreferencesHelper.getMyLocation(this);

		// The camera fragment fills frame_camera. Later it is detached after a photo is set and
		// attached again for a retake.
		cameraFragment = new CameraFragment();
		mFragmentManager = getFragmentManager();
		mFragmentManager.beginTransaction().replace(R.id.frame_camera, cameraFragment)
				.commit();

		// initGUI must run before setTextAlertClimate, setSeekAjust and setColor, because those
		// use the views it looks up.
		initActionBar();
		initGUI();
		initSlidingMenu();
		initRequest();
		setTextAlertClimate();
		setSeekAjust();
		setGUIColors();
		// Starts the overlay tinted white; mCurrentColor itself is assigned only when a swatch is
		// tapped.
		setColor(Color.WHITE);

		
	}

	
	/**
	 * Looks up the overlay, panel and button views, loads square placeholders and routes the
	 * buttons to onClick.
	 */
	@SuppressLint("DefaultLocale")
	private void initGUI() {
		mImgBackGround = (ImageView) findViewById(R.id.img_background);
		mImgPhotoBack = (ImageView) findViewById(R.id.img_back);

		// Both images get a placeholder sized to a square of the display width.
		setSizeImage(mImgBackGround);
		setSizeImage(mImgPhotoBack);

		mFragmentCamera = (View) findViewById(R.id.frame_camera);
		mImgTakePhotoFirst = (ImageView) findViewById(R.id.img_take_photo_first);
		mImgTakeGallery = (ImageView) findViewById(R.id.img_take_gallery_first);
		mImgPhotoAlert = (ImageView) findViewById(R.id.img_photo);

		mImgIntensity = (ImageView) findViewById(R.id.img_intensity);
		mImgTakePhotoAgain = (ImageView) findViewById(R.id.img_take_photo);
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
		mRelativeFirstTime = (RelativeLayout) findViewById(R.id.relative_first_time);
		mRelativeColors = (RelativeLayout) findViewById(R.id.relative_colors);
		mRelativeShare = (RelativeLayout) findViewById(R.id.relative_share);
		mRelativeContent = (RelativeLayout) findViewById(R.id.relative_content);
		// The drawing cache is what setCreateImageAlertPublish reads to capture the composed alert
		// as one bitmap.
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

		mImgTakePhotoFirst.setOnClickListener(this);
		mImgTakeGallery.setOnClickListener(this);
		mImgAcceptIntensity.setOnClickListener(this);
		mImgAcceptColor.setOnClickListener(this);
		mImgAcceptComment.setOnClickListener(this);
		mImgAcceptEmoticon.setOnClickListener(this);
		mImgCancelEmoticon.setOnClickListener(this);
		mImgCancelComment.setOnClickListener(this);
		mImgCancelIntensity.setOnClickListener(this);
		mImgTakePhotoAgain.setOnClickListener(this);
		mImgComment.setOnClickListener(this);
		mImgButEmoticon.setOnClickListener(this);
		mImgColors.setOnClickListener(this);
		mLinearPublish.setOnClickListener(this);
		mImgShare.setOnClickListener(this);

		// Rows come from mAdapterListType, which onEventMainThread builds when the chosen type has
		// subtypes.
		mListSubType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int pos, long idPos) {
				setSubType(view, mAdapterListType.getItem(pos));
				// A chosen subtype counts as pending work, so back now asks for confirmation.
				haveAlertaCreate = true;
			}
		});

	}

	/**
	 * Fetches current conditions and reads "short_Current" and "detailCurrent" from
	 * "result_object". Both are stored in preferences and posted as an updateDateHome event tagged
	 * FROM_HOME. On failure an event without climate data is posted. The dialog is hidden on every
	 * path, including a JSON parse error, because hideDialog comes after the catch.
	 */
	private void Location() {
		String url = mServicesCanalClima.getUrlClimateHourly();
		mClient.setTimeout(7000);
		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					JSONObject jObjt = response.getJSONObject("result_object");
					HomeClimate climate = HomeClimate.setJsonParse(jObjt
							.getJSONObject("short_Current"));
					DetailClimateVO detailClimate = DetailClimateVO
							.setJsonParse(jObjt.getJSONObject("detailCurrent"));
					SharedPreferencesHelper.setHomeInfo(
							CreateAlertPhotoActivity.this, climate);
					SharedPreferencesHelper.setClimateInfo(
							CreateAlertPhotoActivity.this, detailClimate);

					Events.updateDateHome home = new Events.updateDateHome();
					home.climate = climate;
					home.from = FROM_HOME;
					EventBus.getDefault().post(home);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDialog.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				mDialog.hideDialog();

				Events.updateDateHome home = new Events.updateDateHome();
				EventBus.getDefault().post(home);
			}
		});
	}

	/**
	 * All five swatches share one listener, clickColor.
	 */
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
	 * Maps the tapped swatch to a colour resource; an unknown id leaves COLOR at 0.
	 */
	private OnClickListener clickColor = new OnClickListener() {

		@Override
		public void onClick(View item) {
			int COLOR = 0;
			switch (item.getId()) {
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
			// Applies the tint at once and keeps it, so emoticons picked later get the same
			// colour.
			setColor(COLOR);
			mCurrentColor = COLOR;
		}
	};

	/**
	 * Resizes to a square whose side is the display width; a 720 px wide display gives a 720x720
	 * image.
	 */
	private void setSizeImage(ImageView imageView) {
		int size = Util.getSizeWidthDisplay(mContext);
		Picasso.with(this).load(R.drawable.img_cargando).resize(size, size)
				.into(imageView);
	}

	/**
	 * The alert icon is copied from the tapped row's image view rather than loaded again.
	 * setIntensityView then decides which panel comes back.
	 */
	private void setSubType(View view, AlertTypeVO type) {
		Bitmap imageType = ImageUtil.getImageType(
				((ImageView) view.findViewById(R.id.img_alert_type)), this);
		mImgAlertIco.setImageBitmap(imageType);
		setShadowText(mLabAlert, type.getSubtipo());
		subType = type.getId_subtipo();
		setIntensityView(type.isIntensidad());

		mLinearAlertLab.setVisibility(View.VISIBLE);
		mLinearSubType.setVisibility(View.GONE);
	}

	private void setTextAlertClimate() {
		setShadowText(mLabCity, mClimate.getNameCity());
		setShadowText(mLabTemperature, mClimate.getTemperatura());
	}

	@SuppressWarnings("deprecation")
	private void setShadowText(TextView textView, String text) {
		textView.setText(text);
		// Shadow radius 0.05, offset 1 right and 2 up, in black, so light overlay text stays
		// readable on bright photos.
		textView.setShadowLayer(0.05F, 1, -2, Color.BLACK);
	}

	/**
	 * Opens from the right. TOUCHMODE_MARGIN lets only an edge swipe open it, and setViewShare
	 * later switches this to TOUCHMODE_NONE.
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
	 * Loads the alert type list under a progress dialog. On success it builds the menu fragment
	 * and toggles the sliding menu open so a type can be picked. A JSON error still hides the
	 * dialog and toggles the menu; a request failure shows an "Error" toast instead.
	 */
	private void initRequest() {
		String url = mServices.getUrlListAlert();
		mDialog.showDialog();
		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					setListMenu(response.getJSONArray("result_object"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDialog.hideDialog();
				getSlidingMenu().toggle();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				mDialog.hideDialog();
				Util.toast(mContext, "Error");
			}
		});
	}

	private void setListMenu(JSONArray jArray) {
		// Each call replaces whatever fragment menu_right_frame held before.
		mFragmentMenu = new MenuRightSlidingFragment(jArray);
		fragTransaction = getFragmentManager().beginTransaction().replace(
				R.id.menu_right_frame, mFragmentMenu);
		fragTransaction.commit();
	}

	/**
	 * Switches from the camera to the captured photo. onPictureTaken calls this before clearing
	 * isFirstTime, so the comment button appears on the first capture.
	 */
	private void setHomeView() {
		if (isFirstTime) {
			mImgComment.setVisibility(View.VISIBLE);
		}
		mImgPhotoAlert.setVisibility(View.VISIBLE);

		mFragmentCamera.setVisibility(View.GONE);
		mRelativeHome.setVisibility(View.VISIBLE);
		mRelativeFirstTime.setVisibility(View.GONE);
		// Detaching removes the camera fragment's view; setViewCameraGallery attaches it again for
		// a retake.
		mFragmentManager.beginTransaction().detach(cameraFragment)
				.commit();
	}

	private void setIntensityView(boolean intensity) {
		// Each picked type or subtype starts from no intensity.
		mSeekAjustType.setProgress(0);
		this.intensity = 0 + "";
		// A type with intensity opens the seek panel. Otherwise control returns to the first-time
		// panel before any photo, or to the home panel after one.
		if (intensity) {
			mLinearSeekIntensity.setVisibility(View.VISIBLE);

			mRelativeHome.setVisibility(View.GONE);
			mRelativeFirstTime.setVisibility(View.GONE);
		} else {
			if (isFirstTime) {
				mRelativeHome.setVisibility(View.GONE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.VISIBLE);
			} else {
				mRelativeHome.setVisibility(View.VISIBLE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The seek bar only updates the icon, the label and the intensity field. The alert label
	 * changes only when the intensity is accepted.
	 */
	private void setSeekAjust() {
		mLabIntensity.setText(ImageUtil.setIntensity(mContext, mImgIntensity, 0));
		mSeekAjustType.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				String intensityTemp = ImageUtil.setIntensity(mContext, mImgIntensity,
						progresValue);
				mLabIntensity.setText(intensityTemp);

				// Stores the ImageUtil mapping of the bar position, not the raw progress value.
				intensity = ImageUtil.getIntensity(progresValue);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Closes the intensity panel, returning to the first-time panel before any photo and to the
	 * home panel after one.
	 */
	private void setViewSeek() {
		if (isFirstTime) {
			mRelativeFirstTime.setVisibility(View.VISIBLE);
			mLinearSeekIntensity.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.GONE);
		} else {
			mRelativeFirstTime.setVisibility(View.GONE);
			mLinearSeekIntensity.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Retake mode: the photo is hidden, the camera fragment is attached and shown, and the
	 * first-time panel offers the capture buttons again.
	 */
	private void setViewCameraGallery() {
		mRelativeHome.setVisibility(View.GONE);
		mRelativeFirstTime.setVisibility(View.VISIBLE);
		mFragmentCamera.setVisibility(View.VISIBLE);
		mImgPhotoAlert.setVisibility(View.GONE);
		mFragmentManager.beginTransaction().attach(cameraFragment)
				.commit();
	}
	
	
	/**
	 * Final state after rendering: every panel and the menu button are hidden, and touch mode NONE
	 * stops the sliding menu from being swiped open.
	 */
	private void setViewShare(){
		mRelativeHome.setVisibility(View.GONE);
		mRelativeFirstTime.setVisibility(View.GONE);
		mFragmentCamera.setVisibility(View.GONE);
		mListSubType.setVisibility(View.GONE);
		mImgMenu.setVisibility(View.GONE);
		
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Code 0 opens the palette from home, 1 closes it back to home, and 2 hides both while the
	 * subtype list is shown; other values change nothing.
	 */
	private void setViewColors(int from) {
		if (from == FROM_HOME) {
			mRelativeHome.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.VISIBLE);
		} else if (from == 1) {
			mRelativeHome.setVisibility(View.VISIBLE);
			mRelativeColors.setVisibility(View.GONE);
		}else if (from == 2) {
			mRelativeHome.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.GONE);
		}
	}

	/**
	 * Code 0 opens the grid and 1 accepts, returning home with the chosen emoticon. Code 2 hides
	 * both, and 3 cancels, which also hides the overlay emoticon.
	 */
	private void setViewEmoticon(int from) {
		if (from == FROM_HOME) {
			mRelativeHome.setVisibility(View.GONE);
			mLinearEmoticon.setVisibility(View.VISIBLE);
		}
		else if (from == 1) {
			mLinearEmoticon.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);
		}else if (from == 2) {
			mLinearEmoticon.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.GONE);
		}else if (from == 3) {
			mLinearEmoticon.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);
			mImgEmoticon.setVisibility(View.GONE);
		}
	}

	/**
	 * Code 0 opens the editor, hiding the other panels and raising the keyboard. Code 1 accepts:
	 * the editor closes and the comment overlay shows. Code 2 cancels: the overlay hides and the
	 * comment button comes back.
	 */
	private void setViewComment(int from) {
		if (from == FROM_HOME) {
			mTxtComment.setVisibility(View.VISIBLE);
			mLinearAcceptComment.setVisibility(View.VISIBLE);

			mRelativeHome.setVisibility(View.GONE);

			mLinearComment.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.GONE);
			mImgComment.setVisibility(View.GONE);
			mLinearSubType.setVisibility(View.GONE);
			mLinearEmoticon.setVisibility(View.GONE);

			showKeyboardText();

		} else if (from == 1) {
			mTxtComment.setVisibility(View.GONE);
			mLinearAcceptComment.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);
			mLinearComment.setVisibility(View.VISIBLE);
			mImgComment.setVisibility(View.GONE);

			// This branch decides where home ends up, overriding the VISIBLE set just above when
			// no photo has been taken yet.
			if (isFirstTime) {
				mRelativeHome.setVisibility(View.GONE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.VISIBLE);
			} else {
				mRelativeHome.setVisibility(View.VISIBLE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.GONE);
			}
		}else if (from == 2) {
			mTxtComment.setVisibility(View.GONE);
			mLinearAcceptComment.setVisibility(View.GONE);
			mImgComment.setVisibility(View.VISIBLE);
			mLinearComment.setVisibility(View.GONE);
			if (isFirstTime) {
				mRelativeHome.setVisibility(View.GONE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.VISIBLE);
			} else {
				mRelativeHome.setVisibility(View.VISIBLE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.GONE);
			}
		}

	}

	private void showKeyboardText() {
		// Focus comes first, since showSoftInput works on the view that has input focus.
		mTxtComment.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mTxtComment, InputMethodManager.SHOW_IMPLICIT);
		// Installed each time the editor opens; the single editor-action listener of the view is
		// replaced each time.
		mTxtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Accept the comment on the IME "done" action or the enter key
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					setComment();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							mTxtComment.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Returning true tells the editor that this action was consumed.
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * ****************** ON TAKE PHOTO ****************
	 */
	private void takePhotoIntent() {
		// The captured bitmap is handled in onPictureTaken, through CameraFragmentListener.
		cameraFragment.takePicture();
	}

	/**
	 * ****************** ON TAKE GALLERY ****************
	 */
	private void takeImageGallery() {
		// Picks any image from external media through a chooser; onActivityResult handles the
		// result under SELECT_PHOTO.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		File imageFile = ImageUtil.createImageFile();
		// mCurrentPhotoPath becomes non-empty here. onActivityResult later points it at a new file
		// holding the cropped pick.
		mCurrentPhotoPath = imageFile.getAbsolutePath();
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select File"),
				SELECT_PHOTO);
	}

	private void setComment() {
		// A blank comment trims to "" and clears the overlay label; mode 1 then closes the editor.
		String comment = mTxtComment.getText().toString().trim();
		setShadowText(mLabComment, comment);
		setViewComment(1);
	}

	/**
	 * ****************** IMAGE MANIPULATION ***********
	 */
	private void setCreateImageAlertPublish() {

		// Renders the overlay off the main thread, then switches to the share view and starts the
		// upload. The progress dialog stays open through the upload, and its callbacks hide it.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs before doInBackground, so the comment button is hidden before the drawing
				// cache is read.
				mImgComment.setVisibility(View.GONE);
				mDialog = new ShowProgress(mContext);
				mDialog.showDialog();
			}

			@Override
			protected String doInBackground(Void... params) {
				Bitmap bmpImageAlert = mRelativeContent.getDrawingCache();

				// The composed layout is scaled to 640x640 to match the photo crop size used
				// elsewhere.
				Bitmap scaleAlert = ImageUtil.getResizedBitmap(bmpImageAlert, 640, 640);
				File imageAlert = ImageUtil.createImageAlertFile();
				// Kept so that shareAlertCreate can send the same file.
				alertShare = imageAlert;

				try {
					FileOutputStream stream = new FileOutputStream(imageAlert);
					scaleAlert.compress(Bitmap.CompressFormat.JPEG,
							PICTURE_QUALITY, stream);
				} catch (IOException e1) {
					// A null result tells onPostExecute to hide the dialog and stop without
					// uploading.
					return null;
				}
				return imageAlert.getAbsolutePath();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					mDialog.hideDialog();
					return;
				}

				setViewShare();
				initPostImage(result);
			}

		}.execute();
	}
	
	/**
	 * Shares the rendered alert as a file URI through a chooser. onActivityResult acts only on
	 * SELECT_PHOTO, so the SHARE result is ignored.
	 */
	private void shareAlertCreate(){
		Intent share = new Intent(Intent.ACTION_SEND);
		String shareString = getResources().getString(R.string.lab_share_alert_create);
		share.setType("image/*");
		Uri uri = Uri.fromFile(alertShare);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(Intent.createChooser(share, shareString), SHARE);
	}

	/**
	 * ****************** POST IMAGE ***********
	 */
	private void initPostImage(String imageAlert) {
		String url = "http://app.weather-service.example/subida/crear_alerta_foto/";
		// The plain photo from mCurrentPhotoPath is sent alongside the rendered alert.
		File imageCleanFile = new File(mCurrentPhotoPath);

		File imageAlertFile = new File(imageAlert);

		RequestParams params = new RequestParams();
		// RequestParams.put with a File throws FileNotFoundException for a missing file. It is
		// caught, and the request is still sent with whatever fields were added before the error.
		try {
			params.put("alerta", imageAlertFile.getAbsoluteFile());
			params.put("imagen", imageCleanFile.getAbsoluteFile());
			params.put("latitud", location.getLatitud() + "");
			params.put("longitud", location.getLongitud() + "");
			params.put("id_tipo", type);
			params.put("id_subtipo", subType);
			params.put("intensidad", intensity);
			params.put("uid", Util.getUid(mContext));
			// Slashes are removed from the country value, so for example "/cl" is sent as "cl".
			params.put("codpais", Util.getCountry(mContext).replace("/", ""));
			params.put("ciudad", mClimate.getNameCity());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// A fresh client is used here, so the 7000 ms timeout set in onCreate does not apply to
		// the upload.
		mClient = new AsyncHttpClient();
		mClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				mDialog.hideDialog();
				// On success the activity closes; haveAlertaCreate is reset as well.
				finish();
				haveAlertaCreate = false;

			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				// On failure the activity stays in the share view with the dialog hidden.
				Util.toast(mContext, "Error");
				Log.d("debug", statusCode + error.toString() + content);
				mDialog.hideDialog();
			}
		});
	}

	/**
	 * Dispatches every button wired in initGUI and initActionBar by view id.
	 */
	@Override
	public void onClick(View item) {
		switch (item.getId()) {
		case R.id.lab_back:
			// Pending work shows the close confirmation from Util rather than finishing.
			if (haveAlertaCreate) {
				Util.showCloseCreateAlert(mContext);
			} else {
				finish();
			}
			break;
		case R.id.img_menu:
			toggle();
			break;

		case R.id.img_comment:
			setViewComment(FROM_HOME);
			break;
		case R.id.img_accept_intensity:
			// Only accepting writes the intensity into the alert label, using the value the seek
			// bar last showed.
			mLabAlert.setText(ImageUtil.setLabelIntensity(mLabAlert, mLabIntensity, mContext));
			setViewSeek();
			break;
		case R.id.img_cancel_intensity:
			setViewSeek();
			// Cancelling resets the sent intensity to "0" but leaves the seek bar where it was;
			// setIntensityView resets it on the next type pick.
			intensity = 0 + "";
			break;
		case R.id.img_accept_emoticon:
			setViewEmoticon(1);
			break;
		case R.id.img_cancel_emoticon:
			setViewEmoticon(3);
			break;
		case R.id.img_take_gallery_first:
			// The subtype list is hidden before capturing so it does not stay over the camera or
			// the chooser.
			mLinearSubType.setVisibility(View.GONE);
			takeImageGallery();
			break;
		case R.id.img_take_photo_first:
			mLinearSubType.setVisibility(View.GONE);
			takePhotoIntent();
			break;
		case R.id.img_accept_color:
			setViewColors(1);
			break;
		case R.id.img_take_photo:
			setViewCameraGallery();
			break;
		case R.id.img_settings:
			setViewColors(FROM_HOME);
			break;
		case R.id.img_but_emoticon:
			setViewEmoticon(FROM_HOME);
			break;
		case R.id.linear_publish:
			// Both branches show the same toast. Publishing needs a type and a subtype; a type
			// without subtypes has subType "0" and passes.
			if(!type.isEmpty()){
				if(!subType.isEmpty()){
					setCreateImageAlertPublish();
				}else{
					Util.toast(mContext, getString(R.string.lab_tipo_subtipo));					
				}
			}else{
				Util.toast(mContext, getString(R.string.lab_tipo_subtipo));				
			}
			break;
		case R.id.img_accept_comment:
			setComment();
			break;
		case R.id.img_cancel_comment:
			setViewComment(2);
			break;
		case R.id.img_share:
			// There is no break here; control falls into default, which only breaks.
			shareAlertCreate();
		default:
			break;
		}
	}

	/**
	 * EventBus delivers Events.updateListType here on the main thread. The menu closes and the
	 * type id is stored.
	 */
	public void onEventMainThread(Events.updateListType event) {
		getSlidingMenu().toggle();
		mLinearSeekIntensity.setVisibility(View.GONE);
		type = event.idType;
		// With no subtypes, the type itself is the alert: its menu icon and name are used, subType
		// becomes "0" and the intensity flag decides the panel.
		if (event.subTypes == 0) {
			Bitmap imageType = ImageUtil.getImageType(
					((ImageView) event.typeView.findViewById(R.id.img_item)), this);
			mImgAlertIco.setImageBitmap(imageType);
			subType = 0 + "";
			setShadowText(mLabAlert, event.nameType);

			mLinearAlertLab.setVisibility(View.VISIBLE);
			mLinearSubType.setVisibility(View.GONE);
			setIntensityView(event.intensity);
		} else {
			// With subtypes, the emoticon and colour panels are closed while the list for this
			// type loads. The list becomes visible only on success.
			mDialog.showDialog();
			setViewEmoticon(2);
			setViewColors(2);
			String url = mServices.getUrlListAlertType(event.idType);
			mClient.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						mAdapterListType = new ListAlertTypeAdapter(
								mContext, response
										.getJSONArray("result_object"));
						mListSubType.setAdapter(mAdapterListType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mLinearSubType.setVisibility(View.VISIBLE);
					mDialog.hideDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable e) {
					super.onFailure(statusCode, headers, responseBody, e);
					mDialog.hideDialog();
				}

			});

			// Runs right after the request is issued, not when it answers, so the panel switches
			// while the subtype list is still loading.
			if (isFirstTime) {
				mRelativeHome.setVisibility(View.GONE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.VISIBLE);
			} else {
				mRelativeHome.setVisibility(View.VISIBLE);
				mLinearSeekIntensity.setVisibility(View.GONE);
				mRelativeFirstTime.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when a photo path was ever set: the plain photo is deleted, along with the file
		// returned by a fresh createImageAlertFile call.
		if (!mCurrentPhotoPath.isEmpty()) {

			File imageCleanFile = new File(mCurrentPhotoPath);
			imageCleanFile.delete();

			File imageAlert = ImageUtil.createImageAlertFile();
			imageAlert.delete();
		}
		// Matches the register call in onCreate.
		mEventBus.unregister(this);

	}

	/**
	 * Copies the tapped cell's drawable onto the overlay emoticon and tints it with the last
	 * chosen swatch colour.
	 */
	private class GridItemClickEmoticon implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageView emoticon = (ImageView) view.findViewById(R.id.img_emoticon);
			Drawable tempEmoticon = emoticon.getDrawable();
			mImgEmoticon.setImageDrawable(tempEmoticon);
			// SRC_ATOP paints the colour only where the icon has pixels, so the shape stays and
			// only its colour changes.
			mImgEmoticon.setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
			mImgEmoticon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tints every overlay element with one colour: image drawables and views through SRC_ATOP
	 * filters, and the labels through their text colour.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request code does nothing.
		if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
			mediaUri = data.getData();

			// Picasso's get() loads synchronously, so the crop to 640x640 runs in doInBackground.
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitTemp = null;
					try {
						bitTemp = Picasso.with(mContext).load(mediaUri)
								.centerCrop().resize(640, 640).get();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return bitTemp;
				}

				protected void onPostExecute(Bitmap result) {
					mImgPhotoAlert.setImageBitmap(result);

					// The cropped pick is saved to a new file that becomes the plain photo sent as
					// "imagen"; write errors are ignored.
					File image = ImageUtil.createImageFile();
					mCurrentPhotoPath = image.getAbsolutePath();
					try {
						OutputStream outStream = new FileOutputStream(image);
						result.compress(Bitmap.CompressFormat.JPEG,
								PICTURE_QUALITY, outStream);
						outStream.flush();
						outStream.close();
					} catch (Exception e) {
					}
					// Shows the comment button only when this is the first photo, then clears the
					// flag.
					if (isFirstTime) {
						mImgComment.setVisibility(View.VISIBLE);
						isFirstTime = false;
					}

					mFragmentCamera.setVisibility(View.GONE);
					mRelativeFirstTime.setVisibility(View.GONE);
					mRelativeHome.setVisibility(View.VISIBLE);
					mImgPhotoAlert.setVisibility(View.VISIBLE);
					// Hides and detaches the camera fragment and stops the camera, as after a
					// capture.
					mFragmentManager.beginTransaction()
							.detach(cameraFragment).commit();
					cameraFragment.stopCamera();
				}

			}.execute();
		}
	}

	@Override
	public void onCameraError() {
		
	}

	/**
	 * Saves the full capture to a new file and scans it into the media store. A background task
	 * then reloads it center-cropped to 640x640, overwrites the same file with that crop, scans it
	 * again and shows it. If the crop fails, the camera view stays on screen.
	 */
	@Override
	public void onPictureTaken(Bitmap bitmap) {
		haveAlertaCreate = true;
		mediaFile = ImageUtil.createImageFile();
		mCurrentPhotoPath = mediaFile.getAbsolutePath();
		try {
			FileOutputStream stream = new FileOutputStream(mediaFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, stream);
		} catch (IOException e1) {
			// A failed write returns before scanning and before the crop task starts.
			return;
		}
		MediaScannerConnection.scanFile(this, new String[] { mediaFile.toString() },
				new String[] { "image/jpeg" }, null);
		
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bmp = null;
				try {
					bmp = Picasso.with(mContext).load(mediaFile).centerCrop().resize(640, 640).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bmp;
			}
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					return;
				}
				try {
					FileOutputStream stream = new FileOutputStream(mediaFile);
					result.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, stream);
				} catch (IOException e1) {
					return;
				}
				MediaScannerConnection.scanFile(mContext, new String[] { mediaFile.toString() },
						new String[] { "image/jpeg" }, null);

				mImgPhotoAlert.setImageBitmap(result);
				
				setHomeView();
				// Cleared only after setHomeView, which reads isFirstTime to decide whether to
				// show the comment button.
				isFirstTime = false;
				cameraFragment.stopCamera();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back label in onClick: pending work asks for confirmation before
		// closing.
		if (haveAlertaCreate) {
			Util.showCloseCreateAlert(mContext);
		} else {
			finish();
		}
	}
}
