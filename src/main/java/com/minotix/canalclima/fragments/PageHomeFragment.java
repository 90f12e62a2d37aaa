/*
 * Home page of the current weather. It fills its labels from the climate stored in shared
 * preferences, and loads up to three alert images from an alerts request. onCreateView and
 * onResume each call initRequest when a network is available, and an updateDateHome event from the
 * default EventBus refills the labels and reloads the alerts. Tapping an alert or the map posts
 * updateSeeMap, try-again posts ChangeUnity, and create-alert reads the GPS position, fetches the
 * hourly climate, stores it and opens the create-alert screen. Sharing draws the forecast area
 * from its drawing cache to a JPEG file and sends it through a chooser, and onActivityResult
 * restores the views and deletes the file.
 */
package com.minotix.canalclima.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.DetailClimateVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.GPSTracker;
import com.minotix.canalclima.util.ImageUtil;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ServicesUrlCanalClima;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The default bus, registered in onCreateView and unregistered in onDestroyView.
	 */
	private EventBus event = EventBus.getDefault();
	private View mView;
	private ServicesUrl mServicesUrl;
	private AsyncHttpClient mAsyncHttpClient;
	private ServicesUrlCanalClima mServicesCanalClima;
	private TextView mLabNameCity;
	private TextView mLabWeather;
	private TextView mLabTemperature;
	private TextView mLabWindSpeed;
	private TextView mLabPorcent;
	private TextView mLabNow;
	private TextView mLabProbability;
	private TextView mLabCountry;
	private LinearLayout mLinearContent;
	private LinearLayout mLinearCreateAlert;
	private LinearLayout mLinearSeeMap;
	private GPSTracker gps;
	/**
	 * The three alert slots in order. setImageAlertHome puts the i-th URL into the i-th slot.
	 */
	private List<ImageView> mListImageAlert;
	private ImageView mImgAlertOne;
	private ImageView mImgAlertTwo;
	private ImageView mImgAlertThree;
	private ImageView mImgTemperature;
	private ImageView mImgClimate;
	private ImageView mImgShareHome;
	private LinearLayout mLinearForecastHome;
	private RelativeLayout mRelativeLogo;
	private LinearLayout mLinearTryAgain;
	private LinearLayout mLinearAlerts;
	private LinearLayout mLinearAdTwig;

	/**
	 * Request code for the share chooser, checked in onActivityResult. It is also passed to the
	 * Util size helpers.
	 */
	private static final int FORECAST_IMAGE = 102;
	/**
	 * JPEG quality for Bitmap.compress, on its 0 to 100 scale.
	 */
	private static final int PICTURE_QUALITY = 90;

	public static PageHomeFragment newInstance() {
		PageHomeFragment f = new PageHomeFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_page_home, container, false);
		mListImageAlert = new ArrayList<ImageView>();
		mAsyncHttpClient = new AsyncHttpClient();
		event.register(this);
		mServicesCanalClima = new ServicesUrlCanalClima(getActivity());
		gps = new GPSTracker(getActivity());
		initGui();
		// Without a network the views are not filled; only the toast is shown.
		if (Util.isNetworkAvailable(getActivity())) {
			// setdata runs before initRequest, so the labels show the stored data at once and the
			// alert images arrive later.
			setdata();

			initRequest();
		} else {
			Util.toast(getActivity(), getString(R.string.lab_no_internet));
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Util.isNetworkAvailable(getActivity())) {
			// Tints the temperature icon white on each resume, together with a new alerts request.
			// onCreateView also requests, so the first display makes two alerts requests when
			// online.
			mImgTemperature
					.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
			initRequest();
		} else {
			Util.toast(getActivity(), getString(R.string.lab_no_internet));
		}
	}

	private void initGui() {
		mLinearCreateAlert = (LinearLayout) mView
				.findViewById(R.id.but_create_alert);
		mLinearSeeMap = (LinearLayout) mView.findViewById(R.id.but_see_map);
		mLinearForecastHome = (LinearLayout) mView
				.findViewById(R.id.linear_forecast_home);
		// Needed so that setImageHome can read this area as a bitmap through getDrawingCache.
		mLinearForecastHome.setDrawingCacheEnabled(true);
		mLabNameCity = (TextView) mView.findViewById(R.id.lab_city);
		mLabWeather = (TextView) mView.findViewById(R.id.lab_weather);
		mLabTemperature = (TextView) mView.findViewById(R.id.lab_temperature);
		mLabWindSpeed = (TextView) mView.findViewById(R.id.lab_speed);
		mLabPorcent = (TextView) mView.findViewById(R.id.lab_porcent);
		mLabNow = (TextView) mView.findViewById(R.id.lab_now);
		mLabProbability = (TextView) mView.findViewById(R.id.lab_probability);
		mLabCountry = (TextView) mView.findViewById(R.id.lab_country);
		mImgClimate = (ImageView) mView.findViewById(R.id.img_climate);
		mImgTemperature = (ImageView) mView.findViewById(R.id.img_temperature);
		mImgShareHome = (ImageView) mView.findViewById(R.id.img_share);
		mLinearContent = (LinearLayout) mView.findViewById(R.id.linear_content);
		mLinearAlerts = (LinearLayout) mView.findViewById(R.id.linear_alerts);
		mLinearTryAgain = (LinearLayout) mView.findViewById(R.id.but_try_again);
		mLinearAdTwig = (LinearLayout) mView.findViewById(R.id.linear_adtwig);
		mRelativeLogo = (RelativeLayout) mView.findViewById(R.id.relative_logo_climaze);
		
		// The alerts row is hidden when the size helper returns less than 360. The slot images are
		// still looked up below and still receive loads.
		if (Util.getSizeAlert(getActivity(), FORECAST_IMAGE) < 360) {
			mLinearAlerts.setVisibility(View.GONE);
		}
		
		mImgAlertOne = (ImageView) mView.findViewById(R.id.img_alert_one);
		mImgAlertTwo = (ImageView) mView.findViewById(R.id.img_alert_two);
		mImgAlertThree = (ImageView) mView.findViewById(R.id.img_alert_three);
		mListImageAlert.add(mImgAlertOne);
		mListImageAlert.add(mImgAlertTwo);
		mListImageAlert.add(mImgAlertThree);
		setShadowText(mLabPorcent);
		setShadowText(mLabNameCity);
		setShadowText(mLabWeather);
		setShadowText(mLabNow);
		setShadowText(mLabTemperature);
		setShadowText(mLabWindSpeed);
		setShadowText(mLabProbability);
		mLinearCreateAlert.setOnClickListener(this);
		mLinearSeeMap.setOnClickListener(this);
		mImgClimate.setOnClickListener(this);
		mImgShareHome.setOnClickListener(this);
		mLinearTryAgain.setOnClickListener(this);
		mImgAlertOne.setOnClickListener(this);
		mImgAlertTwo.setOnClickListener(this);
		mImgAlertThree.setOnClickListener(this);
		//Init AdTwig
		Util.initAdTwig(getActivity(), mLinearAdTwig, 1);
	}

	private void setImageAlertHome(List<String> urlAlert) {
		// Used for both width and height, so each alert image is resized to a square of this size.
		int size = Util.getSizeAlertHome(getActivity(), FORECAST_IMAGE);

		// Only as many alerts as there are image slots; a slot without an alert is cleared
		for (int i = 0; i < mListImageAlert.size(); i++) {
			if (i < urlAlert.size()) {
				// With two URLs, slots 0 and 1 load them, and slot 2 has any pending load
				// cancelled and its image cleared. Without the cancel, an older load could land in
				// a slot that should stay empty.
				Picasso.with(getActivity()).load(urlAlert.get(i)).resize(size, size)
						.into(mListImageAlert.get(i));
			} else {
				Picasso.with(getActivity()).cancelRequest(mListImageAlert.get(i));
				mListImageAlert.get(i).setImageDrawable(null);
			}
		}
	}

	private void initRequest() {
		// A fresh ServicesUrl is built on each request. The field keeps the reference, but it is
		// used only here.
		mServicesUrl = new ServicesUrl(getActivity());
		final String url = mServicesUrl.getUrlAlertsHome();
		mAsyncHttpClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// An answer that comes after the page left its activity is dropped.
				if (getActivity() == null) {
					return;
				}
				List<String> listUrl = new ArrayList<String>();
				try {
					JSONArray jArray = response.getJSONArray("result_object");
					for (int i = 0; i < jArray.length(); i++) {

						String url = jArray.getJSONObject(i).getString(
								"imagenAlerta");
						listUrl.add(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSONException, carrying the URLs parsed before the error.
				// An empty list clears every slot.
				setImageAlertHome(listUrl);
			}
		});
	}

	private void setShadowText(TextView textView) {
		// Black shadow with radius 0.05, offset 1 to the right and 2 upward because dy is
		// negative.
		textView.setShadowLayer(0.05F, 1F, -2F, Color.BLACK);
	}

	private void setdata() {
		
		// The climate stored in shared preferences. Nothing is fetched here.
		HomeClimate climate = SharedPreferencesHelper
				.getHomeInfo(getActivity());
		// An empty city name hides the content, but the labels below are still set. Try-again is
		// hidden only when a city exists; it is never shown from here.
		if (climate.getNameCity().isEmpty()) {
			mLinearContent.setVisibility(View.GONE);
		} else {
			mLinearContent.setVisibility(View.VISIBLE);
			mLinearTryAgain.setVisibility(View.GONE);
		}

		mLabNameCity.setText(climate.getNameCity());
		SharedPreferencesHelper.setPais(getActivity(), climate.getNameCity());
		// Each label takes its text straight from the stored climate, with no formatting or units
		// added here.
		mLabWeather.setText(climate.getTiempo_actual());
		mLabTemperature.setText(climate.getTemperatura());
		mLabWindSpeed.setText(climate.getViento());
		mLabPorcent.setText(climate.getProbabilidad_lluvia());
		mLabCountry.setText(SharedPreferencesHelper
				.getNameCountry(getActivity()));
	}

	private void setImageHome() {
		// The two buttons are hidden and the logo shown while the bitmap is read. onActivityResult
		// reverses these three changes and resets the background to transparent.
		mImgClimate.setVisibility(View.INVISIBLE);
		mImgShareHome.setVisibility(View.INVISIBLE);

		// A background colour is set only when esDeDia returns true. Otherwise the capture keeps
		// the current background.
		if (Util.esDeDia()) {
			mLinearForecastHome.setBackgroundColor(getResources().getColor(
					R.color.fondo_forecast));
		}
		
		mRelativeLogo.setVisibility(View.VISIBLE);
		
		// Reads the cache enabled in initGui.
		Bitmap bmpImageForecast = mLinearForecastHome.getDrawingCache();
		OutputStream fOut = null;

		// onActivityResult deletes the file returned by a second call to
		// createImageForecastHomeFile.
		File imageForecast = ImageUtil.createImageForecastHomeFile();
		try {
			fOut = new FileOutputStream(imageForecast);
			bmpImageForecast.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY,
					fOut);
			fOut.close();
		} catch (IOException e) {
			// The views are put back as after a share.
			onActivityResult(FORECAST_IMAGE, Activity.RESULT_CANCELED, null);
			return;
		}

		// Reached only after the JPEG has been written and the stream closed.
		shareHome(imageForecast);
	}

	private void shareHome(File file) {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		String shareString = getResources().getString(R.string.lab_share_forecast);
		share.setType("image/*");
		Uri uri = Uri.fromFile(file);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser's result code is not checked. onActivityResult restores the views for any
		// result that carries this request code.
		startActivityForResult(Intent.createChooser(share, shareString), FORECAST_IMAGE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Restores what setImageHome changed and deletes the JPEG. It runs when the chooser
		// returns and also when writing the file fails.
		if (requestCode == FORECAST_IMAGE) {
			mRelativeLogo.setVisibility(View.GONE);
			File imageForecast = ImageUtil.createImageForecastHomeFile();
			imageForecast.delete();
			mImgClimate.setVisibility(View.VISIBLE);
			mImgShareHome.setVisibility(View.VISIBLE);
			mLinearForecastHome.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
	}

	@Override
	public void onClick(View item) {

		// One event object per click, posted only in the alert and map cases. from is 2 for the
		// alerts, with positionAlert 1, 2 or 3, and 1 for the map, where positionAlert is left
		// unset.
		Events.updateSeeMap event = new Events.updateSeeMap();
		switch (item.getId()) {
		case R.id.img_share:
			setImageHome();
			break;
		case R.id.but_try_again:
			// ChangeUnity with unity 1 goes to other subscribers. This page itself only hides the
			// button.
			Events.ChangeUnity changeUnity = new Events.ChangeUnity();
			changeUnity.unity = 1;
			EventBus.getDefault().post(changeUnity);
			mLinearTryAgain.setVisibility(View.GONE);
			break;
		case R.id.img_climate:
			IntentHelper.goToDetailClimateActivity(getActivity());
			break;
		case R.id.img_alert_one:

			event.from = 2;
			event.positionAlert = 1;
			EventBus.getDefault().post(event);

			break;
		case R.id.img_alert_two:

			event.from = 2;
			event.positionAlert = 2;
			EventBus.getDefault().post(event);
			break;
		case R.id.img_alert_three:

			event.from = 2;
			event.positionAlert = 3;
			EventBus.getDefault().post(event);
			break;
		case R.id.but_create_alert:
			setLocationCurrent();
			break;
		case R.id.but_see_map:
			event.from = 1;
			EventBus.getDefault().post(event);
			break;
		default:
			break;
		}
	}

	private void setLocationCurrent() {

		// check if GPS enabled
		if (gps.canGetLocation()) {

			// Latitude and longitude are stored as strings through concatenation. Location is
			// called only after they are saved.
			SharedPreferencesHelper.setLocation(getActivity(), gps.getLatitude()
					+ "", gps.getLongitude() + "");
			Location();

		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			Util.showSettingsAlert(getActivity());
		}

	}

	private void Location() {

		String url = mServicesCanalClima.getUrlClimateHourly();
		// The same 7000 ms timeout, set on the shared client.
		mAsyncHttpClient.setTimeout(7000);
		mAsyncHttpClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jObjt = response.getJSONObject("result_object");
					HomeClimate climate = HomeClimate
							.setJsonParse(jObjt.getJSONObject("short_Current"));
					DetailClimateVO detailClimate = DetailClimateVO
							.setJsonParse(jObjt.getJSONObject("detailCurrent"));

					// On a parsed answer, both the short and the detailed climate are stored
					// before the create-alert screen opens with "photo" set to true. A
					// JSONException skips both the storing and the navigation.
					SharedPreferencesHelper.setHomeInfo(getActivity(), climate);
					SharedPreferencesHelper.setClimateInfo(getActivity(),
							detailClimate);

					Events.updateDateHome home = new Events.updateDateHome();
					home.climate = climate;
					home.from = 0;
					Bundle extras = new Bundle();
					extras.putBoolean("photo", true);
					IntentHelper.goToCreateAlertActivity(getActivity(), extras);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {

			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		event.unregister(this);
	}

	public void onEventMainThread(Events.updateDateHome event) {
		
		HomeClimate climate = SharedPreferencesHelper
				.getHomeInfo(getActivity());
		// With no stored city, try-again is shown and no request is made. setdata still runs
		// afterwards and hides the content.
		if (climate.getNameCity().isEmpty()) {
			mLinearTryAgain.setVisibility(View.VISIBLE);
		} else {
			if (Util.isNetworkAvailable(getActivity())) {
				initRequest();
			} else {
				
				Util.toast(getActivity(), getString(R.string.lab_no_internet));
			}
		}

		// Runs in both branches, so the labels follow the stored data even when offline.
		setdata();
	}

}
