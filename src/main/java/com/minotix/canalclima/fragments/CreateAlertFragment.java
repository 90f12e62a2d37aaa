/*
 * Builds the screen where a user composes a weather alert over cached home climate data. The user
 * picks a subtype from a server-loaded list, can set an intensity, and can add a comment, an
 * emoticon and a text and icon color. onCreateView reads the "photo" extra, location, country and
 * uid, then binds widgets in initGui and initGuiWeather. After that it fills the climate labels
 * and applies the starting color, both of which read views bound by those two methods. Panels swap
 * by visibility in onClick and the list listeners, and the chosen values end up as form fields in
 * initPostImage.
 */
package com.minotix.canalclima.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertTypeVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.adapter.GridEmoticonAdapter;
import com.minotix.canalclima.adapter.ListAlertTypeAdapter;
import com.minotix.canalclima.adapter.MenuRightAdapter;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.AlbumStorageDirFactory;
import com.minotix.canalclima.util.FroyoAlbumDirFactory;
import com.minotix.canalclima.util.GPSTracker;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so a single onClick can dispatch on view id for most buttons; the
 * color swatches use the separate clickColor listener instead.
 */
public class CreateAlertFragment extends BaseFragment implements OnClickListener {

	private View mView;

	private ImageView mImgTakePhoto;
	private ImageView mImgSettings;
	private ImageView mImgPhoto;
	private ImageView mImgBackGround;
	private ImageView mImgTemperature;
	private ImageView mImgCommentGlobe;
	private ImageView mImgLineComment;
	private ImageView mImgEmoticon;
	private ImageView mImgAccept;
	private ImageView mImgCancel;
	private ImageView mImgTakePhotoFirst;
	private ImageView mImgButEmoticon;
	private ImageView mImgAlertIco;
	private ImageView mImgAcceptEmoticon;
	private ImageView mImgCancelEmoticon;
	private ImageView mImgColorBlack;
	private ImageView mImgColorBlue;
	private ImageView mImgColorViolet;
	private ImageView mImgColorYellow;
	private ImageView mImgColorWhite;
	private ImageView mImgAcceptColor;
	private ImageView mImgColorIntensity;
	private ImageView mImgComment;
	private ImageView mImgAcceptIntensity;
	private ImageView mImgCancelIntensity;

	/**
	 * Comes from Util.getUid in onCreateView and is sent as the "uid" field.
	 */
	private String UID;
	private String countryCode;
	private double mLongitud;
	private double mLatitud;
	/**
	 * Holds the chosen subtype's display name, which is also the alert label text; accepting an
	 * intensity appends a suffix to it.
	 */
	String subType;
	/**
	 * Set to true by setComment.
	 */
	private boolean haveComment;

	private TextView mLabCity;
	private TextView mLabPorcent;
	private TextView mLabGrades;
	private TextView mLabProba;
	private TextView mLabComment;
	private TextView mLabAlertType;
	private TextView mLabPublish;
	private TextView mLabAdjustType;

	private SeekBar mSeekAjustType;

	/**
	 * Sent as "id_tipo" by initPostImage.
	 */
	private String mType;
	/**
	 * Server id of the chosen subtype, taken from AlertTypeVO.getId_subtipo and sent as
	 * "id_subtipo".
	 */
	private String mSubType;
	private final int QUALITY_IMAGE = 95;

	/** INCIO CODIGO UBICACION */
	private GPSTracker mGps;

	/** FIN CODIGO UBICACION */

	/** INICIO CODIGO CAMARA */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * When null, initPostImage sends the composed alert image for both the "alerta" and "imagen"
	 * fields.
	 */
	private String mCurrentPhotoPath;
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private SurfaceView surfaceViewCamera = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	private boolean inPreview = false;
	private boolean cameraConfigured = false;
	int cameraID = 0;

	/** FIN CODIGO CAMARA */

	private ListView mListAlertType;
	/**
	 * Rebuilt on every successful initListAlertType response; ItemAlertTypeClickListener reads
	 * items through it, so it must be the adapter attached to mListAlertType.
	 */
	private ListAlertTypeAdapter mAlertTypeAdapter;

	// Layout
	private RelativeLayout mRelativeColors;
	private RelativeLayout mRelativeHome;
	private LinearLayout mLinearComment;
	private LinearLayout mLinearEmoticon;
	private LinearLayout mLinearAccept;
	private LinearLayout mLinearSeekBar;
	private LinearLayout mLinearAlert;
	private LinearLayout mLinearAlertType;
	private LinearLayout content;
	private LinearLayout mLinearPublish;

	private GridView mGridEmoticon;
	private GridEmoticonAdapter mAdapterGridEmoticon;
	

	private EditText mTxtComment;

	private DrawerLayout mDrawerLayout;
	private ListView mListDrawer;
	private MenuRightAdapter menuAdapter;

	/**
	 * Event labels for this alert: "Alerta" is set in onCreateView and "Sub_categoria" on each
	 * subtype pick, and a later pick overwrites the earlier value.
	 */
	Map<String, String> paramsEvent;

	/**
	 * Read from the activity intent; it decides whether the take-photo button shows and which
	 * panel returns after the intensity step.
	 */
	private boolean photo;
	/**
	 * Starts true; while true, closing the intensity panel restores the first-photo button rather
	 * than the home panel.
	 */
	private boolean isFirst = true;
	private Uri selectedImageUri;
	private static final int SELECT_PHOTO = 100;
	/**
	 * The last color picked; starts as white to match the setColor call in onCreateView, and is
	 * applied to icons and labels shown later.
	 */
	private int tempColor = Color.WHITE;
	/**
	 * Sent as "intensidad". It starts at "1", a subtype without intensity sets it to "0", and
	 * accepting the slider sets its level.
	 */
	private String mIntensity = "1";

	/** Inicio Codigo para subir imagen */
	private String intensity = "Leve";

	/**
	 * Rebuilt on each initPostImage call.
	 */
	private RequestParams params;

	/** Fin codigo para subir imagen */

	/** Inicio Servicios */
	private AsyncHttpClient mClient;
	private ServicesUrl mServicesUrl;
	private ServicesUrl mServices;

	/** Fin Servicios */

	private ShowProgress mDialog;

	public CreateAlertFragment() {
	}

	/**
	 * Attaches an empty Bundle, so getArguments returns a non-null value.
	 */
	public static CreateAlertFragment newInstance() {
		CreateAlertFragment fragment = new CreateAlertFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_create_alert, container,
				false);

		paramsEvent = new HashMap<String, String>();
		mServices = new ServicesUrl(getActivity());

		// getExtras must be non-null here; a missing "photo" key yields false.
		photo = getActivity().getIntent().getExtras().getBoolean("photo");

		// Para envio de eventos
		if (photo)
			paramsEvent.put("Alerta", "con_foto");
		else
			paramsEvent.put("Alerta", "sin_foto");

		// If no location is available, mLatitud and mLongitud keep their default 0.0 and are later
		// sent as "0.0".
		mGps = new GPSTracker(getActivity());

		/** INICIO CODIGO UBICACION */
		if (mGps.canGetLocation()) {
			mLatitud = mGps.getLatitude();
			mLongitud = mGps.getLongitude();

		} else {
			Util.showSettingsAlert(getActivity());
		}

		// Obtener Pais

		countryCode = Util.getCountry(getActivity());

		// Obtener ID

		UID = Util.getUid(getActivity());

		/** FIN CODIGO UBICACION */

		// Se inicializa servicios de almacenamiento
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();

		// Se crea dialogo
		mDialog = new ShowProgress(getActivity());

		// init Servicios
		mClient = new AsyncHttpClient();
		// Builds the alert-type list URL used by initListAlertType.
		mServicesUrl = new ServicesUrl(getActivity());

		// initGui must run after photo is read, because it uses photo to set the take-photo
		// visibility; setSizeText and setColor read views bound by both init methods.
		initGui(mView);

		initGuiWeather(mView);
		setSizeText();

		// Init Drawe Layout
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.drawer_layout);

		// List Drawer pantalla Derecha.
		mListDrawer = (ListView) getActivity().findViewById(R.id.right_drawer);

		// Tints the climate icons and labels with the same white that tempColor starts with.
		setColor(Color.WHITE);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * Codigo para agregar y configurar head en la lista
	 */

	public void customHeaderList() {
		// Se aplica cabecera a la lista
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_header_list_create,
				null, false);
		// Each call inflates and adds another header, so calling this twice shows two headers.
		mListDrawer.addHeaderView(view);

	}

	/*
	 * Se relacionan los widgets
	 */

	private void initGui(View view) {

		mImgTakePhoto = (ImageView) view.findViewById(R.id.img_take_photo);
		mImgTakePhotoFirst = (ImageView) view
				.findViewById(R.id.img_take_photo_first);

		/** Inicio Codigo para surfefview para la Foto */

		surfaceViewCamera = (SurfaceView) view
				.findViewById(R.id.surfaceView_camera);

		previewHolder = surfaceViewCamera.getHolder();

		/** Fin Codigo para surfefview para la Foto */

		mImgSettings = (ImageView) view.findViewById(R.id.img_settings);
		mImgPhoto = (ImageView) view.findViewById(R.id.img_photo);
		mImgBackGround = (ImageView) view.findViewById(R.id.img_background);

		// The 102 argument is passed through to Util as given, and the result is used for both
		// sides of the square placeholder.
		int size = Util.getSizeAlert(getActivity(), 102);

		Picasso.with(getActivity()).load(R.drawable.img_cargando)
				.resize(size, size).into(mImgBackGround);

		mListAlertType = (ListView) view.findViewById(R.id.list_alert_type);
		// Removes the separators between alert-type rows.
		mListAlertType.setDivider(null);

		mSeekAjustType = (SeekBar) view.findViewById(R.id.seekBar1);
		mLabAdjustType = (TextView) view.findViewById(R.id.textView1);
		mImgButEmoticon = (ImageView) view.findViewById(R.id.img_but_emoticon);
		mImgAcceptEmoticon = (ImageView) view
				.findViewById(R.id.img_accept_emoticon);
		mImgCancelEmoticon = (ImageView) view
				.findViewById(R.id.img_cancel_emoticon);
		mImgAlertIco = (ImageView) view.findViewById(R.id.img_alert_ico);
		mLabAlertType = (TextView) view.findViewById(R.id.lab_alert);
		mTxtComment = (EditText) view.findViewById(R.id.txt_comment);
		mImgComment = (ImageView) view.findViewById(R.id.img_comment);
		mLinearAccept = (LinearLayout) view.findViewById(R.id.linear_accept);
		mRelativeHome = (RelativeLayout) view.findViewById(R.id.linear_home);
		mLinearComment = (LinearLayout) view.findViewById(R.id.linear_comment);
		mLinearAlert = (LinearLayout) view.findViewById(R.id.linear_alert);

		// Animacion de lista de alertas
		mLinearSeekBar = (LinearLayout) view
				.findViewById(R.id.linear_adjust_alert);
		mImgColorIntensity = (ImageView) view.findViewById(R.id.color_intensity);
		mImgAcceptIntensity = (ImageView) view.findViewById(R.id.img_accept_intensity);
		mImgCancelIntensity = (ImageView) view.findViewById(R.id.img_cancel_intensity);

		mLinearEmoticon = (LinearLayout) view.findViewById(R.id.linear_emoticon);
		mLinearAlertType = (LinearLayout) view.findViewById(R.id.linear_list_alert_type);
		mLabPublish = (TextView) view.findViewById(R.id.lab_accept_publish);
		mLinearPublish = (LinearLayout) view.findViewById(R.id.linear_publish);

		// Fin animacion de lista de alertas

		mGridEmoticon = (GridView) view.findViewById(R.id.grid_emoticon);
		mAdapterGridEmoticon = new GridEmoticonAdapter(getActivity());
		mGridEmoticon.setAdapter(mAdapterGridEmoticon);
		mGridEmoticon.setOnItemClickListener(new ItemClickListener());

		

		mImgAccept = (ImageView) view.findViewById(R.id.img_accept);
		mImgCancel = (ImageView) view.findViewById(R.id.img_cancel);
		content = (LinearLayout) view.findViewById(R.id.linear_content);
		// Enabling and building the drawing cache lets getDrawingCache return a bitmap of this
		// layout.
		content.setDrawingCacheEnabled(true);
		content.buildDrawingCache(true);

		mImgAcceptColor = (ImageView) view.findViewById(R.id.img_accept_color);

		// The comment editor stays hidden until showComment.
		mTxtComment.setVisibility(View.GONE);

		if (photo)
			mImgTakePhoto.setVisibility(View.VISIBLE);
		else
			mImgTakePhoto.setVisibility(View.GONE);

		mImgTakePhoto.setOnClickListener(this);
		mImgTakePhotoFirst.setOnClickListener(this);
		mImgComment.setOnClickListener(this);
		mImgAccept.setOnClickListener(this);
		mImgCancel.setOnClickListener(this);
		mImgSettings.setOnClickListener(this);
		mImgAcceptColor.setOnClickListener(this);
		mLabPublish.setOnClickListener(this);
		mLinearPublish.setOnClickListener(this);
		

		mImgButEmoticon.setOnClickListener(this); 
		mImgAcceptEmoticon.setOnClickListener(this);
		mImgCancelEmoticon.setOnClickListener(this);
		mImgAcceptIntensity.setOnClickListener(this);
		mImgCancelIntensity.setOnClickListener(this);
		surfaceViewCamera.setOnClickListener(this);
	}

	// Se inician componentes para el clima.
	private void initGuiWeather(View view) {

		mImgTemperature = (ImageView) view.findViewById(R.id.img_temperature);
		mLabCity = (TextView) view.findViewById(R.id.lab_city);
		mLabPorcent = (TextView) view.findViewById(R.id.lab_porcent);
		mLabGrades = (TextView) view.findViewById(R.id.lab_temperature);
		mLabProba = (TextView) view.findViewById(R.id.lab_probability);
		mImgLineComment = (ImageView) view.findViewById(R.id.img_line_comment);
		mImgCommentGlobe = (ImageView) view.findViewById(R.id.img_comment_globe);
		mLabComment = (TextView) view.findViewById(R.id.lab_comment);
		mImgEmoticon = (ImageView) view.findViewById(R.id.img_emoticon);

		// Configuracion del layout relative_colors
		mRelativeColors = (RelativeLayout) view.findViewById(R.id.relative_colors);
		mImgColorWhite = (ImageView) view.findViewById(R.id.color_white);
		mImgColorBlue = (ImageView) view.findViewById(R.id.color_blue);
		mImgColorYellow = (ImageView) view.findViewById(R.id.color_yellow);
		mImgColorViolet = (ImageView) view.findViewById(R.id.color_violet);
		mImgColorBlack = (ImageView) view.findViewById(R.id.color_black);

		mImgColorWhite.setOnClickListener(clickColor);
		mImgColorBlue.setOnClickListener(clickColor);
		mImgColorYellow.setOnClickListener(clickColor);
		mImgColorViolet.setOnClickListener(clickColor);
		mImgColorBlack.setOnClickListener(clickColor);
		mImgCommentGlobe.setOnClickListener(this);

	}

	/** Inicio Codigo para listar tipo de alertas */
	private void initListAlertType(String id_tipo) {
		// Closes the right drawer before showing the progress dialog.
		mDrawerLayout.closeDrawer(mListDrawer);
		mDialog.showDialog();
		mClient.get(mServicesUrl.getUrlListAlertType(id_tipo),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {

						try {

							// Expects an array under "result_object"; if the key is missing, a
							// JSONException is thrown, the catch hides the dialog, and the
							// previous adapter stays in place.
							JSONArray jArray = response
									.getJSONArray("result_object");
							mAlertTypeAdapter = new ListAlertTypeAdapter(
									getActivity(), jArray);

							mListAlertType.setAdapter(mAlertTypeAdapter);
							// Attached after the adapter so that clicks resolve against the new
							// data.
							mListAlertType
									.setOnItemClickListener(new ItemAlertTypeClickListener());
							mDialog.hideDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							mDialog.hideDialog();
						}

					}

				});
	}

	private void setSizeText() {
		// Uses the climate values cached in shared preferences as-is; this screen makes no weather
		// request.
		HomeClimate climate = SharedPreferencesHelper
				.getHomeInfo(getActivity());

		mLabCity.setText(climate.getNameCity());
		mLabPorcent.setText(climate.getProbabilidad_lluvia());
		mLabGrades.setText(climate.getTemperatura());

		// Sizes are in scaled pixels, so 25 and 80 follow the user's font scale.
		mLabCity.setTextSize(25);
		// Shadow radius 0.05, offset 1 px right and 2 px up, because a negative dy moves the
		// shadow upward.
		mLabCity.setShadowLayer(0.05f, 1, -2.0f, Color.BLACK);
		mLabPorcent.setTextSize(80);
		mLabPorcent.setShadowLayer(0.05f, 1, -2.0f, Color.BLACK);
		mLabGrades.setShadowLayer(0.05f, 1, -2.0f, Color.BLACK);
		mLabProba.setShadowLayer(0.05f, 1, -2.0f, Color.BLACK);
		mLabComment.setShadowLayer(0.05f, 1, -2.0f, Color.BLACK);
		mLabAlertType.setShadowLayer(0.05f, 1, -2.0f, Color.BLACK);

	}

	@Override
	public void onClick(View item) {
		// Dispatches on the clicked view's id.
		switch (item.getId()) {

		case R.id.img_comment:

			showComment();
			break;
		case R.id.img_comment_globe:

			showComment();

			break;
		case R.id.img_accept_intensity:

			// Accepting hides the slider, then restores the panel that the subtype click hid.
			mLinearSeekBar.setVisibility(View.GONE);

			// Se pregunta si es la primera ves que se entra a crear el evento
			if (isFirst) {

				// Se pregunta si la app se abrio con el icono de la cámara.
				if (photo)
					mImgTakePhotoFirst.setVisibility(View.VISIBLE);
				else
					mRelativeHome.setVisibility(View.VISIBLE);

			} else {
				mRelativeHome.setVisibility(View.VISIBLE);

			}

			

			// ImageUtil turns the slider progress into the display label and tints
			// mImgColorIntensity; the same progress also gives the value sent as "intensidad".
			intensity = ImageUtil.setIntensity(getActivity(), mImgColorIntensity, mSeekAjustType.getProgress());
			mIntensity = ImageUtil.getIntensity(mSeekAjustType.getProgress());
			// For example, a subtype "Lluvia" with label "Leve" becomes "Lluvia - Intensidad
			// Leve", which is also the text now held in subType.
			subType += " - Intensidad " + intensity;
			mLabAlertType.setText(subType);
			break;
		case R.id.img_cancel_intensity:
			// Cancelling reopens the subtype list and leaves mIntensity and the label as the list
			// click set them.
			mLinearAlertType.setVisibility(View.VISIBLE);
			mLinearSeekBar.setVisibility(View.GONE);
			
			// Se pregunta si es la primera ves que se entra a crear el evento
			if (isFirst) {

				mImgTakePhotoFirst.setVisibility(View.VISIBLE);

			} else {
				mRelativeHome.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.img_accept_emoticon:
			mRelativeHome.setVisibility(View.VISIBLE);

			mLinearEmoticon.setVisibility(View.GONE);
			break;
		case R.id.img_cancel_emoticon:
			mRelativeHome.setVisibility(View.VISIBLE);
			mLinearEmoticon.setVisibility(View.GONE);
			// Unlike accept, cancel also hides the emoticon preview that a grid click made
			// visible.
			mImgEmoticon.setVisibility(View.GONE);
			break;
		case R.id.img_accept_color:
			mRelativeHome.setVisibility(View.VISIBLE);
			mRelativeColors.setVisibility(View.GONE);
			break;

		case R.id.img_settings:
			mRelativeHome.setVisibility(View.GONE);
			mRelativeColors.setVisibility(View.VISIBLE);
			break;
		case R.id.img_but_emoticon:
			mLinearEmoticon.setVisibility(View.VISIBLE);
			mRelativeHome.setVisibility(View.GONE);

			break;
		case R.id.img_accept:
			setComment();
			break;
		case R.id.img_cancel:
			mTxtComment.setVisibility(View.GONE);
			mLinearAccept.setVisibility(View.GONE);
			mRelativeHome.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}

	}

	/**
	 * Multipart upload. "alerta" is the composed image at the given path, and "imagen" is the
	 * photo at mCurrentPhotoPath, or the composed image again while no photo path is set. If a
	 * file is missing, put throws, the fields after it are never added, and the request is still
	 * posted.
	 */
	public void initPostImage(String imageAlert) {

		// The dialog is hidden in both the success and failure callbacks.
		mDialog.showDialog();
		String url = "https://app.weather-alerts.example/subida/crear_alerta_foto/";
		File imageCleanFile, imageAlertFile;

		// For example, with mCurrentPhotoPath null and imageAlert "/a/x.jpg", both files point to
		// "/a/x.jpg".
		imageCleanFile = new File(mCurrentPhotoPath != null ? mCurrentPhotoPath : imageAlert);

		imageAlertFile = new File(imageAlert);

		params = new RequestParams();

		try {

			params.put("alerta", imageAlertFile.getAbsoluteFile());
			params.put("imagen", imageCleanFile.getAbsoluteFile());
			// String concatenation gives Java's decimal form, so -33.45 becomes "-33.45".
			params.put("latitud", mLatitud + "");
			params.put("longitud", mLongitud + "");

			params.put("id_tipo", mType);
			params.put("id_subtipo", mSubType);
			params.put("intensidad", mIntensity);
			params.put("uid", UID);
			params.put("codpais", countryCode);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		/** Inicio Codigo para subir imagen */
		mClient = new AsyncHttpClient();
		mClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				Util.toast(getActivity(), "Subio");
				mDialog.hideDialog();

			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {

				Util.toast(getActivity(), "Error");

				// Joins the status code, error and body with no separators into one debug line.
				Log.d("debug", statusCode + error.toString() + content);

				mDialog.hideDialog();

			}

		});

		/** Fin Codigo para subir imagen */

	}

	/*
	 * Se convierte un Drawable a Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable returns the bitmap it holds; any other drawable is drawn at its
		// intrinsic size, which must be positive or createBitmap throws IllegalArgumentException.
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Sets the bounds to the whole canvas so the draw call fills the new bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	// Metodo para comentarios
	private void setComment() {

		// Swaps the editor for the comment banner and puts the home panel back; empty text still
		// shows an empty banner and sets haveComment.
		mLinearAlert.setVisibility(View.VISIBLE);
		mTxtComment.setVisibility(View.GONE);
		mLinearAccept.setVisibility(View.GONE);
		mRelativeHome.setVisibility(View.VISIBLE);
		mLinearComment.setVisibility(View.VISIBLE);
		mImgComment.setVisibility(View.GONE);
		// Trims so that leading and trailing spaces or newlines do not appear in the banner.
		String comment = mTxtComment.getText().toString().trim();

		mLabComment.setText(comment);
		haveComment = true;

	}

	// Metodoo para mostrar el area de comentarios
	private void showComment() {
		// Hides every other panel so only the editor and its accept row remain.
		mLinearAccept.setVisibility(View.VISIBLE);
		mRelativeHome.setVisibility(View.GONE);
		mRelativeColors.setVisibility(View.GONE);
		mImgTakePhotoFirst.setVisibility(View.GONE);
		mLinearEmoticon.setVisibility(View.GONE);
		mLinearSeekBar.setVisibility(View.GONE);

		mTxtComment.setVisibility(View.VISIBLE);

		mTxtComment.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT requests the keyboard without forcing it to stay open.
		mgr.showSoftInput(mTxtComment, InputMethodManager.SHOW_IMPLICIT);

		// A new listener is set on each call and replaces the previous one.
		mTxtComment.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// El evento es null cuando la accion viene del teclado en pantalla
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					setComment();
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(
							mTxtComment.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// Returning true consumes the action, so the editor runs no default handling
					// for it.
					handled = true;
				}

				return handled;
			}
		});

	}

	/* Metodo para lista Tipo de Alertas Con color y con icono. */

	private class ItemAlertTypeClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Animacion Lista desplegable.

			// Funcionalidad para ocultar LinearLayout de AlertType ,"Evento"
			mLinearAlert.setVisibility(View.VISIBLE);
			// Choosing a row closes the list and shows the alert banner.
			mLinearAlertType.setVisibility(View.GONE);

			/*
			 * Funcionalidad para listar todos los textView con texto los
			 * subTipos de alertas
			 */

			AlertTypeVO type = mAlertTypeAdapter.getItem(position);
			// This local boolean hides the String field of the same name inside this method.
			boolean intensity = type.isIntensidad();
			mSubType = type.getId_subtipo();
			subType = type.getSubtipo();

			// Overwrites any subcategory recorded by an earlier pick.
			paramsEvent.put("Sub_categoria", subType);
			// Se pregunta si cada uno de los subtipos de alertas necesitan una
			// intensidad.
			if (intensity) {
				// Shows the slider and hides the panel it covers until the intensity is accepted
				// or cancelled.
				mLinearSeekBar.setVisibility(View.VISIBLE);

				// Se pregunta por el primer Instancia
				if (isFirst) {
					if (photo)
						mImgTakePhotoFirst.setVisibility(View.GONE);
					else
						mRelativeHome.setVisibility(View.GONE);
				} else {
					mRelativeHome.setVisibility(View.GONE);
				}

			} else {
				// When a subtype has no intensity, this skips the slider, so the panel it would
				// have hidden is shown right away.
				mIntensity = "0";

				// Se pregunta por el primer Instancia
				if (isFirst) {
					if (photo)
						mImgTakePhotoFirst.setVisibility(View.VISIBLE);
					else
						mRelativeHome.setVisibility(View.VISIBLE);
				} else {
					mRelativeHome.setVisibility(View.VISIBLE);
				}
			}

			// Para obtener ico del tipo de alerta.
			ImageView alertType = (ImageView) view
					.findViewById(R.id.img_alert_type);

			// Reuses the icon drawable from the clicked row rather than loading it again.
			Drawable tempAlert = alertType.getDrawable();
			int width = Util.getWidthTypeAlert(getActivity(), 102);
			int height = Util.getHeightTypeAlert(getActivity(), 102);

			Bitmap scaledBorder;

			// Rasterizes the icon, then rescales it with filtering to the sizes Util returns for
			// 102.
			scaledBorder = Bitmap.createScaledBitmap(drawableToBitmap(tempAlert),
					width, height, true);
			mImgAlertIco.setImageBitmap(scaledBorder);

			/*
			 * Funcionalidx para obtener ico del tipo de alerta en espesifico
			 */
			mLabAlertType.setText(subType);
			// tempColor is applied here because setColor only tinted the icon and label that were
			// showing when the color was picked.
			mLabAlertType.setTextColor(tempColor);
			mImgAlertIco.setColorFilter(tempColor, Mode.SRC_ATOP);
			mImgAlertIco.setVisibility(View.VISIBLE);

		}
	}

	/**** FUNCIONALIDAD PARA COLORES DE LOS TEXTOS E ICONOS. INICIO ***/

	// Se configura click para obtener el color del icono.
	OnClickListener clickColor = new OnClickListener() {

		@Override
		public void onClick(View item) {

			// Para obtener color
			int COLOR = 0;

			/*
			 * Click del color
			 */
			switch (item.getId()) {
			case (R.id.color_white):
				COLOR = getResources().getColor(R.color.color_blanco);
				break;
			case (R.id.color_blue):
				COLOR = getResources().getColor(R.color.color_azul);
				break;
			case (R.id.color_yellow):
				COLOR = getResources().getColor(R.color.color_amarillo);
				break;
			case (R.id.color_violet):
				COLOR = getResources().getColor(R.color.color_violeta);
				break;
			case (R.id.color_black):
				COLOR = getResources().getColor(R.color.color_verde);
				break;
			default:
				break;
			}

			/// obtener el color
			setColor(COLOR);

			// Stored after setColor so that alert icons and emoticons chosen later use the same
			// color.
			tempColor = COLOR;

		}
	};

	// Obtener el color y muestra en el area del clima y los iconos.

	private void setColor(int color) {
		// Obtener el drawable en ico en los lugares especificos.
		Drawable icoTemperature = mImgTemperature.getDrawable();
		// Each icon's current drawable is tinted in place with SRC_ATOP, which keeps its shape and
		// replaces its color.
		Drawable icoComment = mImgCommentGlobe.getDrawable();
		Drawable icoEmoticon = mImgEmoticon.getDrawable();

		// Especificar el color deseado.
		icoTemperature.setColorFilter(color, Mode.SRC_ATOP);
		icoComment.setColorFilter(color, Mode.SRC_ATOP);
		icoEmoticon.setColorFilter(color, Mode.SRC_ATOP);

		// Obtenemos el color del icono.
		mImgTemperature.setImageDrawable(icoTemperature);
		// This icon and the comment line take the filter on the ImageView itself, not on the
		// drawable.
		mImgAlertIco.setColorFilter(color, Mode.SRC_ATOP);
		mImgCommentGlobe.setImageDrawable(icoComment);
		mImgLineComment.setColorFilter(color, Mode.SRC_ATOP);
		mImgEmoticon.setImageDrawable(icoEmoticon);

		mLabCity.setTextColor(color);
		mLabPorcent.setTextColor(color);
		mLabGrades.setTextColor(color);
		mLabProba.setTextColor(color);
		mLabComment.setTextColor(color);
		mLabAlertType.setTextColor(color);

	}

	/**
	 * Copies the drawable of the tapped grid cell into the emoticon preview, tinted with the
	 * current tempColor.
	 */
	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ImageView emoticon = (ImageView) view.findViewById(R.id.img_emoticon);
			Drawable tempEmoticon = emoticon.getDrawable();
			mImgEmoticon.setImageDrawable(tempEmoticon);
			// Tinting here matters because setColor only reached the drawable that was shown
			// before this one.
			mImgEmoticon.setColorFilter(tempColor, Mode.SRC_ATOP);
			mImgEmoticon.setVisibility(View.VISIBLE);

		}

	}
}
