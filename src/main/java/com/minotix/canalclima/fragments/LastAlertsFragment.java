/*
 * Shows a list of recent alerts fetched as JSON from ServicesUrl, with pull-to-refresh and
 * load-more on scroll. initRequest always fetches offset 0 and replaces the adapter. initLoadMore
 * steps the shared offset inicia by 15 and appends to that adapter, so load-more needs a first
 * load to have created it. While the view exists the fragment is registered on the default
 * EventBus. updateLikeAlerts events change one row's agree and disagree counts locally, then
 * getLike sends the vote.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.LastAlertsVO;
import com.minotix.canalclima.adapter.ListAlertLastAdapter;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastAlertsFragment extends BaseFragment {

	private PullAndLoadListView mListAlerts;
	private ServicesUrl mServices;
	private AsyncHttpClient mClient;
	private ShowProgress mDialog;
	private ListAlertLastAdapter mAdapter;
	/**
	 * Offset of the last requested page: each full load resets it to 0, each load-more raises it
	 * by 15, and a failed load-more lowers it back.
	 */
	private int inicia = 0;
	
	/**
	 * Row to select after a full load; 0 leaves the list at the top.
	 */
	private int positionAlert = 0;
	
	private EventBus event = EventBus.getDefault();
	
	public LastAlertsFragment() {
	}

	/**
	 * onCreateView reads this argument, so the fragment is meant to be created here rather than
	 * with the bare constructor.
	 */
	public static LastAlertsFragment newInstance(int AlertaPosition) {
		LastAlertsFragment f = new LastAlertsFragment();
		Bundle args = new Bundle();
		args.putInt("AlertaPosition", AlertaPosition);

		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_last_alerts, container, false);

		positionAlert = getArguments().getInt("AlertaPosition");
		// Paired with unregister in onDestroyView, so events are only delivered while the view
		// exists.
		event.register(this);
		
		mServices = new ServicesUrl(getActivity());
		mClient = new AsyncHttpClient();
		mDialog = new ShowProgress(getActivity());

		// Offline, the list is not wired and no request is made, so mAdapter stays null.
		if (Util.isNetworkAvailable(getActivity())) {

			iniGui(view);
			initRequest(1);

		}

		else {
			Util.toast(getActivity(), getString(R.string.lab_no_internet));
		}

		return view;
	}

	private void iniGui(View view) {

		mListAlerts = (PullAndLoadListView) view.findViewById(R.id.list_alerts);
		mListAlerts.setDivider(null);

		mListAlerts.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Type 0 skips the progress dialog that the first load shows.
				initRequest(0);
			}
		});

		// set a listener to be invoked when the list should be loaded more
		mListAlerts.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			public void onLoadMore() {
				initLoadMore();
			}
		});

	}

	private void initRequest(int type) {
		
		String url = mServices.getUrlMisAlerts(0);
		if (type == 1){
			mDialog.showDialog();
		}
		// Resetting here makes the next load-more ask for offset 15 again; for example, after
		// pages at 15 and 30 a refresh starts over.
		inicia = 0;

		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				// A screen left before the answer (e.g. restored and replaced) only hides the dialog.
				if (!isAdded()) {
					mDialog.hideDialog();
					return;
				}

				try {

					JSONArray jArray = response.getJSONArray("result_object");

					// A new adapter replaces the old one and drops any pages appended to it.
					mAdapter = new ListAlertLastAdapter(getActivity(), jArray);
					mListAlerts.setAdapter(mAdapter);
					
					if (positionAlert != 0){
					mListAlerts.setSelection(positionAlert);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, so once the screen is attached, a success
				// response always clears the dialog and the refresh state.
				mDialog.hideDialog();
				mListAlerts.onRefreshComplete();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {

				mDialog.hideDialog();
				mListAlerts.onRefreshComplete();

			}

		});

	}

	private void initLoadMore() {

		inicia = inicia + 15;

		String url = mServices.getUrlMisAlerts(inicia);

		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				try {

					JSONArray jArray = response.getJSONArray("result_object");

					// An empty page and a non-empty page report different values to
					// onLoadMoreComplete.
					if (jArray.length() == 0) {

						mListAlerts.onLoadMoreComplete(0);

					}

					else {

						mAdapter.addItemsLastPosition(jArray);
						mAdapter.notifyDataSetChanged();

						mListAlerts.onLoadMoreComplete(1);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {

				// A failed request completes loading the same way as a non-empty page; the same
				// page is asked for again next time.
				inicia = inicia - 15;
				mListAlerts.onLoadMoreComplete(1);

			}

		});

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		event.unregister(this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
	}

	
public void onEventMainThread(final Events.updateLikeAlerts event){
		
		LastAlertsVO alert = mAdapter.getItem(event.pos) ;
		
		alert.setYoDeAcuerdo(event.deAcuerdo);
		alert.setYoDesAcuerdo(event.desAcuerdo);
		
		// Example with isLike true and isFirst false: counts of 4 agree and 2 disagree become 5
		// and 1; with isFirst true, only agree rises, to 5.
		int discount = 1;
		
		String urlDeAcuerdo = "http://app.forecast.example/servicio/deacuerdo/";
		String urlDesAcuerdo = "http://app.forecast.example/servicio/desacuerdo/";
		
		String url;
		
		if (event.isLike) {

			alert.setDeacuerdo(alert.getDeacuerdo() + discount);

			if (!event.isFirst)
				alert.setDesacuerdo(alert.getDesacuerdo() - discount);
			
			url = urlDeAcuerdo + Util.getUid(getActivity()) + "/" + event.idAlert;
		}

		else {

			if (!event.isFirst)
				alert.setDeacuerdo(alert.getDeacuerdo() - discount);

			alert.setDesacuerdo(alert.getDesacuerdo() + discount);
			
			url = urlDesAcuerdo + Util.getUid(getActivity()) + "/" + event.idAlert;
		}

		// The row shows the new counts at once, whatever the server answers in getLike.
		mAdapter.notifyDataSetChanged();
		
		getLike(url);
		
	}

	private void getLike(String url){
	
		// Each vote gets a fresh dialog stored in mDialog and a local client that hides the field
		// mClient; both outcomes close the dialog.
		mDialog = new ShowProgress(getActivity());
		mDialog.showDialog();

		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) {
				
				mDialog.hideDialog();

			}

			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {

				mDialog.hideDialog();

			}

		});
		
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
		
		
	}
	
	

}
