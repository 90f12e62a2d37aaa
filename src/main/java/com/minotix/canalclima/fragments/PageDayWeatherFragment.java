/*
 * Shows a list of days from a JSON request and switches between three states: loading with a
 * progress bar, the list, and a try-again button. initRequest resets to loading, fetches the
 * hourly-climate URL with a 7000 ms timeout, and builds a ListDaysAdapter over result_object.day.
 * A parse error or an HTTP failure shows try-again. The page listens on the default EventBus: a
 * new date on home reloads the list, and a list-update event swaps the adapter's data in place.
 * Tapping try-again also reloads.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.ListDaysAdapter;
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

public class PageDayWeatherFragment extends BaseFragment implements
		View.OnClickListener {

	private View mView;
	private AsyncHttpClient mClient;
	private ListView mListDays;
	/**
	 * The process-wide default bus. The same instance is used for register and unregister.
	 */
	private EventBus event = EventBus.getDefault();
	private ListDaysAdapter mListDayAdapter;
	private ServicesUrlCanalClima mServicesCanalClima;
	private ProgressBar mProgress;
	private LinearLayout mLinearTryAgain;
	private LinearLayout mLinearAdTwig;

	public static PageDayWeatherFragment newInstance() {
		PageDayWeatherFragment f = new PageDayWeatherFragment();
		Bundle args = new Bundle();
		
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_page_day_weather, container, false);
		mClient = new AsyncHttpClient();
		// Registered here and unregistered in onDestroyView; the onEventMainThread handlers receive
		// posts on the main thread.
		event.register(this);
		mListDays = (ListView) mView.findViewById(R.id.list_days);
		mProgress = (ProgressBar) mView.findViewById(R.id.progress_list);
		mLinearTryAgain = (LinearLayout) mView.findViewById(R.id.but_try_again);
		mLinearTryAgain.setOnClickListener(this);
		mLinearAdTwig = (LinearLayout) mView.findViewById(R.id.linear_adtwig);
		
		initRequest();
		
		//Init AdTwig
		Util.initAdTwig(getActivity(), mLinearAdTwig, 1);
		return mView;
	}

	private void initRequest() {
		// Each call starts from the loading state. A repeated request from a tap or an event hides
		// the old list or try-again button until the new answer arrives.
		mListDays.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mLinearTryAgain.setVisibility(View.GONE);
		
		// A new ServicesUrlCanalClima is built on every request, so the URL is read again each
		// time.
		mServicesCanalClima = new ServicesUrlCanalClima(getActivity());
		String url = mServicesCanalClima.getUrlClimateHourly();
		// The timeout is set on the shared client before each request.
		mClient.setTimeout(7000);
		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// An answer that comes after the page left its activity is dropped.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONArray jArray = response.getJSONObject("result_object")
							.getJSONArray("day");
					// A new adapter is made on each success, so data pushed earlier through
					// updateListDaysWeather is replaced by the fetched array.
					mListDayAdapter = new ListDaysAdapter(getActivity(), jArray);
					mListDays.setAdapter(mListDayAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					mLinearTryAgain.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
					return;
				}
				mListDays.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// Failure shows only try-again. The list was hidden when the request started and
				// stays hidden.
				mLinearTryAgain.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		event.unregister(this);
	}

	public void onEventMainThread(Events.updateListDaysWeather event) {
		// Replaces the adapter's data in place without making a new request. Before a first list
		// there is nothing to replace: the reload on updateDateHome brings the days.
		if (mListDayAdapter != null) {
			mListDayAdapter.updateDataList(event.jArray);
			mListDayAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(Events.updateDateHome event) {
		initRequest();
	}

	@Override
	public void onClick(View v) {
		// Any click reloads without checking which view was tapped. Only the try-again layout has
		// this listener.
		initRequest();
	}
}
