/*
 * Lists map alerts in a ListView. onCreateView inflates the list and, if the network is available,
 * calls initRequest; otherwise it shows a toast and leaves the list empty. initRequest shows a
 * progress dialog, fetches the alerts URL and gives the result_object array to ListAlertAdapter.
 * Both the success path and the failure path hide the dialog.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.ListAlertAdapter;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAlertsListFragment extends BaseFragment {

	private AsyncHttpClient mClient;
	private ServicesUrl mServicesUrl;
	private ShowProgress mDialog;
	private ListView mListAlerts;
	private ListAlertAdapter adapter;


	public static MapAlertsListFragment newInstance() {
		MapAlertsListFragment f = new MapAlertsListFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_alerts_list, container, false);
		mDialog = new ShowProgress(getActivity());
		mListAlerts = (ListView) view.findViewById(R.id.list_alerts);
		// Removes the separators between rows.
		mListAlerts.setDivider(null);
		if(Util.isNetworkAvailable(getActivity())){
			// The request starts during view creation, so mDialog and mListAlerts must be assigned
			// before this call.
			initRequest();
		}else{
			Util.toast(getActivity(), getString(R.string.lab_no_internet));
		}
		return view;
	}

	public void initRequest(){
		mDialog.showDialog();
		mServicesUrl = new ServicesUrl(getActivity());
		String url = mServicesUrl.getUrlAlertsMap();
		mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					JSONArray jArray=response.getJSONArray("result_object");
					// The raw JSON array goes straight to the adapter; no parsing happens here.
					adapter = new ListAlertAdapter(getActivity(), jArray);
					mListAlerts.setAdapter(adapter);
					mDialog.hideDialog();
				}catch (JSONException e) {
					e.printStackTrace();
					mDialog.hideDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				mDialog.hideDialog();
			}
		});
	}
}
