/*
 * Builds the home screen: the current weather plus up to three alert images. onCreateView creates
 * one AsyncHttpClient with a 7000 ms timeout, wires the views in initGui, then starts two
 * independent requests. The first gets the alert image URLs; the second gets the current climate,
 * which is parsed into HomeClimate, shown, and saved through SharedPreferencesHelper. A climate
 * failure shows a try-again button, and pressing it sends the climate request again. The progress
 * dialog covers only the climate request.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ServicesUrlCanalClima;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.minotix.canalclima.util.createAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClimaActualFragment extends Fragment implements OnClickListener {

	private ServicesUrlCanalClima mServicesCanalClima; // Clase que contiene
	// servicio de clima
	// actual
	private ServicesUrl mServicesUrl;
	private AsyncHttpClient mAsyncHttpClient;
	private LinearLayout mLinearForecastHome;
	private LinearLayout mLinearCreateAlert;
	private LinearLayout mLinearSeeMap;
	private LinearLayout mLinearContent;
	private LinearLayout mLinearTryAgain;
	private LinearLayout mLinearAlerts;
	private ImageView mImgClimate;
	private ImageView mImgAlertOne;
	private ImageView mImgAlertTwo;
	private ImageView mImgAlertThree;
	private List<ImageView> mListImageAlert;
	private LinearLayout mLinearAdTwig;
	private ImageView mImgShareHome;
	private TextView mLabPorcent;
	private TextView mLabNameCity;
	private TextView mLabNow;
	private TextView mLabTemperature;
	private TextView mLabWindSpeed;
	private TextView mLabWeather;
	private TextView mLabProbability;
	private ImageView mImgTemperature;
	private ShowProgress mShowProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup mView = (ViewGroup) inflater.inflate(
				R.layout.fragment_page_home, container, false);

		mListImageAlert = new ArrayList<ImageView>();
		mServicesUrl = new ServicesUrl(getActivity());
		mAsyncHttpClient = new AsyncHttpClient();
		// The timeout applies to both requests because they share this client.
		mAsyncHttpClient.setTimeout(7000);
		mShowProgress = new ShowProgress(getActivity());
		mServicesCanalClima = new ServicesUrlCanalClima(getActivity());

		initGui(mView);
		servicioUrlImagenesInicio();
		servicioClimaActual();

		return mView;
	}

	private void initGui(ViewGroup mView) {
		mLinearCreateAlert = (LinearLayout) mView
				.findViewById(R.id.but_create_alert);
		mLinearSeeMap = (LinearLayout) mView.findViewById(R.id.but_see_map);
		mLinearForecastHome = (LinearLayout) mView
				.findViewById(R.id.linear_forecast_home);
		// Keeps a cached bitmap of the forecast block, which can be read back from the view.
		mLinearForecastHome.setDrawingCacheEnabled(true);
		mLabNameCity = (TextView) mView.findViewById(R.id.lab_city);
		mLabWeather = (TextView) mView.findViewById(R.id.lab_weather);
		mLabTemperature = (TextView) mView.findViewById(R.id.lab_temperature);
		mLabWindSpeed = (TextView) mView.findViewById(R.id.lab_speed);
		mLabPorcent = (TextView) mView.findViewById(R.id.lab_porcent);
		mLabNow = (TextView) mView.findViewById(R.id.lab_now);
		mLabProbability = (TextView) mView.findViewById(R.id.lab_probability);
		mImgClimate = (ImageView) mView.findViewById(R.id.img_climate);
		mImgTemperature = (ImageView) mView.findViewById(R.id.img_temperature);
		mImgShareHome=(ImageView) mView.findViewById(R.id.img_share);
		mLinearContent = (LinearLayout) mView.findViewById(R.id.linear_content);
		mLinearAlerts = (LinearLayout) mView.findViewById(R.id.linear_alerts);
		mLinearTryAgain = (LinearLayout) mView.findViewById(R.id.but_try_again);
		mLinearAdTwig = (LinearLayout) mView.findViewById(R.id.linear_adtwig);
		
		// The alert row is hidden when getSizeAlert(activity, 102) is below 360. The images are
		// still loaded into the hidden views.
		if(Util.getSizeAlert(getActivity(), 102)<360){
			mLinearAlerts.setVisibility(View.GONE);
		}

		mImgAlertOne = (ImageView) mView.findViewById(R.id.img_alert_one);
		mImgAlertTwo = (ImageView) mView.findViewById(R.id.img_alert_two);
		mImgAlertThree = (ImageView) mView.findViewById(R.id.img_alert_three);
		// This order decides which URL goes where: URL 0 goes to the first image, URL 1 to the
		// second and URL 2 to the third.
		mListImageAlert.add(mImgAlertOne);
		mListImageAlert.add(mImgAlertTwo);
		mListImageAlert.add(mImgAlertThree);

		Util.setShadowText(mLabPorcent);
		Util.setShadowText(mLabNameCity);
		Util.setShadowText(mLabWeather);
		Util.setShadowText(mLabNow);
		Util.setShadowText(mLabTemperature);
		Util.setShadowText(mLabWindSpeed);
		Util.setShadowText(mLabProbability);

		mLinearCreateAlert.setOnClickListener(this);
		mLinearSeeMap.setOnClickListener(this);
		mImgClimate.setOnClickListener(this);
		mImgShareHome.setOnClickListener(this);
		mLinearTryAgain.setOnClickListener(this);
		mImgAlertOne.setOnClickListener(this);
		mImgAlertTwo.setOnClickListener(this);
		mImgAlertThree.setOnClickListener(this);
		
		Util.initAdTwig(getActivity(), mLinearAdTwig, 1);
	}

	private void configurarInformacionClima(HomeClimate climaActual) {
		// An empty city name hides the content, yet the labels below are still set. In that case
		// the try-again button's visibility is left as it was.
		if (climaActual.getNameCity().isEmpty()) {
			mLinearContent.setVisibility(View.GONE);
		} else {
			mLinearContent.setVisibility(View.VISIBLE);
			mLinearTryAgain.setVisibility(View.GONE);
		}

		mLabNameCity.setText(climaActual.getNameCity());
		mLabWeather.setText(climaActual.getTiempo_actual());
		mLabTemperature.setText(climaActual.getTemperatura());
		mLabWindSpeed.setText(climaActual.getViento());
		mLabPorcent.setText(climaActual.getProbabilidad_lluvia());
	}

	// Consultar url de las imagenes de la página de inicio
	private void servicioUrlImagenesInicio() {
		String url = mServicesUrl.getUrlAlertsHome();
		mAsyncHttpClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// An answer that comes after the screen was left is dropped.
				if (getActivity() == null) {
					return;
				}
				// The list is created outside the try, so a parse error partway through still
				// passes on the URLs read so far. For example, if the third element lacks
				// imagenAlerta, the first two images still load.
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
				imagenesInicioAlertas(listUrl);
			}
		});
	}

	private void imagenesInicioAlertas(List<String> urlAlert) {
		// One square size is used for every alert image.
		int size=Util.getSizeAlertHome(getActivity(), 102);
		// The loop is bounded by both lists. Five URLs fill the three images, while two URLs leave
		// the third view as the layout set it.
		for (int i = 0; i < urlAlert.size() && i < mListImageAlert.size(); i++) {
			Picasso.with(getActivity()).load(urlAlert.get(i))
					.resize(size, size).into(mListImageAlert.get(i));
		}

	}

	// Servicio consultar clima actual
	private void servicioClimaActual() {
		// The dialog is shown on every call, including retries from the try-again button.
		mShowProgress.showDialog();
		// "CO" is appended straight onto the base URL with no separator.
		String url = mServicesCanalClima.getUrlClimateHourly() + "CO";
		
		mAsyncHttpClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The catch returns, so only a value that parsed without error reaches
				// configurarInformacionClima.
				HomeClimate climaActual = null;
				try {
					climaActual = HomeClimate.setJsonParse(response
							.getJSONObject("result_object").getJSONObject(
									"short_Current"));
				} catch (JSONException e) {
					e.printStackTrace();
					mLinearTryAgain.setVisibility(View.VISIBLE);
					mShowProgress.hideDialog();
					return;
				}
				configurarInformacionClima(climaActual);

				SharedPreferencesHelper.setHomeInfo(getActivity(), climaActual);
				mShowProgress.hideDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// Any failure, including the 7000 ms timeout, brings the try-again button back.
				mLinearTryAgain.setVisibility(View.VISIBLE);
				mShowProgress.hideDialog();
			}
		});
	}

	@Override
	public void onClick(View vista) {
		switch (vista.getId()) {
		case R.id.but_create_alert:
			createAlertDialog.createAlert(getActivity());
			break;

		case R.id.img_climate:
			IntentHelper.goToDetailClimateActivity(getActivity());
			break;
			
		case R.id.but_try_again:
			// The request is sent first and the button hidden after. A new failure makes the
			// button visible again.
			servicioClimaActual();
			mLinearTryAgain.setVisibility(View.GONE);
			break;
		}
	}
}
