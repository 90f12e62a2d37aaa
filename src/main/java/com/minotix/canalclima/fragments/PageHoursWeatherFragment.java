package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.ListHoursAdapter;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.ServicesUrlCanalClima;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hourly forecast page. It loads on view creation, reloads when an updateDateHome event arrives on
 * the default EventBus, and can be retried from the try-again button.
 */
public class PageHoursWeatherFragment extends BaseFragment implements View.OnClickListener {
	private EventBus event = EventBus.getDefault();
	private ListView mListHour;
	private ProgressBar mProgressList;
	private LinearLayout mLinearTryAgain;
	private LinearLayout mLinearAdTwig;
	private ServicesUrlCanalClima mServicesCanalClima;
	private AsyncHttpClient mClient;
	private String mURL = "";
	private ListHoursAdapter mAdapterListHour;

	public static PageHoursWeatherFragment newInstance() {
		PageHoursWeatherFragment f = new PageHoursWeatherFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_page_hour_weather, container, false);
		mListHour = (ListView) root.findViewById(R.id.list_days);
		mProgressList = (ProgressBar) root.findViewById(R.id.progress_list);
		mLinearTryAgain = (LinearLayout) root.findViewById(R.id.but_try_again);
		mLinearAdTwig = (LinearLayout) root.findViewById(R.id.linear_adtwig);

		mLinearTryAgain.setOnClickListener(this);

		// This registration is undone in onDestroyView.
		event.register(this);

		/**
		 * Servicios de la url
		 */
		mServicesCanalClima = new ServicesUrlCanalClima(getActivity());
		mURL = mServicesCanalClima.getUrlClimateHour();
		initRequest(mURL);

		Util.initAdTwig(getActivity(), mLinearAdTwig, 1);
		return root;
	}

	/**
	 * Funcion para traer las horas del clima de la api canalclima
	 * @param url
	 */
	private void initRequest(String url) {
		// The three states are exclusive: try-again, progress and list. Each request starts in the
		// loading state.
		mLinearTryAgain.setVisibility(View.GONE);
		mProgressList.setVisibility(View.VISIBLE);
		mListHour.setVisibility(View.GONE);

		// Each request gets a new client with a 7000 ms (7 second) timeout.
		mClient =  new AsyncHttpClient();
		mClient.setTimeout(7000);
		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Views are not touched once the page has left its activity or the activity is
				// finishing.
				if(getActivity() != null && !getActivity().isFinishing()) {
					try {
						// The response is expected as {"result_object": {"hour": [...]}}. A
						// missing key throws JSONException.
						JSONArray jArray = response.getJSONObject("result_object").getJSONArray("hour");
						/**
						 * Agregamos el array de las horas
						 */
						mAdapterListHour = new ListHoursAdapter(getActivity(), jArray);
						mListHour.setAdapter(mAdapterListHour);
					} catch (JSONException e) {
						e.printStackTrace();
						mProgressList.setVisibility(View.GONE);
						mLinearTryAgain.setVisibility(View.VISIBLE);
						return;
					}
					mListHour.setVisibility(View.VISIBLE);
					mProgressList.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				/**
				 * Muestra el boton reintentar para que el usuario pueda realizar la peticion otravez
				 */
				mProgressList.setVisibility(View.GONE);
				mLinearTryAgain.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Retries the URL of the last request, whether from geolocation or from a chosen city.
		initRequest(mURL);
	}
	
	/**
	 * Evento de eventbus
	 * @param event
	 */
	public void onEventMainThread(Events.updateDateHome event) {
		/**
		 * from es de donde viene la data
		 * 0 -> es de la geolocalizacion
		 * otro -> es que el usuario selecciono una ciudad de la lista de ciudades
		 */
		if(event.from == 0) {
			/**
			 * Servicios de la url
			 */
			mServicesCanalClima = new ServicesUrlCanalClima(getActivity());
			// from == 0 rebuilds the URL from the location-based service.
			mURL = mServicesCanalClima.getUrlClimateHour();
			initRequest(mURL);
		} else {
			/**
			 * Servicios de la url
			 */
			mServicesCanalClima = new ServicesUrlCanalClima(getActivity());
			// Any other from value builds the URL from the city code and name carried by the
			// event.
			mURL = mServicesCanalClima.getUrlClimateNewCityCodeHour(event.codeCity,event.nombre);
			initRequest(mURL);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		event.unregister(this);
	}
}
