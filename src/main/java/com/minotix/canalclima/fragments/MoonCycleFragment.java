/*
 * Shows the current moon phase. On view creation it fetches a JSON answer, puts the first entry's
 * phase text in a label, loads that entry's image URL into an image view, and keeps the phase id
 * for the tips screen. A progress dialog is shown before the request and hidden on each ending
 * path: image loaded, image failed, parse error or HTTP failure. Tapping the tips label logs an
 * analytics event with the device UID and opens the tips activity with the stored id.
 */
package com.minotix.canalclima.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minotix.canalclima.R;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoonCycleFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView mLabTips;
	private AsyncHttpClient mClient;
	private ImageView mImgMoon;
	private TextView mLabCycle;
	/**
	 * Set only after a parsed answer. Until then, or if parsing failed first, a tap on the tips
	 * label passes null under "idCycle".
	 */
	private String idCycle;
	private ShowProgress mDialog;
	private ServicesUrl mServices;

	public static MoonCycleFragment newInstance() {
		MoonCycleFragment f = new MoonCycleFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_moon_cycle, container,
				false);
		// The client, dialog and URL helper must exist, and iniGui must have found the views,
		// before initRequest runs, because the response handlers write into mLabCycle and
		// mImgMoon.
		mClient = new AsyncHttpClient();
		mDialog = new ShowProgress(getActivity());
		mServices = new ServicesUrl(getActivity());
		iniGui(view);
		initRequest();
		return view;
	}

	private void iniGui(View view) {
		mLabTips = (TextView) view.findViewById(R.id.lab_see_tips);
		mImgMoon = (ImageView) view.findViewById(R.id.img_moon);
		mLabCycle = (TextView) view.findViewById(R.id.lab_cycle);
		mLabTips.setOnClickListener(this);
	}

	private void initRequest() {
		// When the answer parses, the dialog is hidden in the Picasso callbacks, so it stays up
		// until the moon image has loaded or failed, not merely until the JSON arrives.
		mDialog.showDialog();
		mClient.get(mServices.getUrlMoonCycle(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Only the first element of result_object is read. An empty array or a
							// missing key throws JSONException and ends in the catch, which hides
							// the dialog.
							JSONObject jObjt = response.getJSONArray(
									"result_object").getJSONObject(0);
							mLabCycle.setText(jObjt.getString("fase"));
							// If "id_fase" is missing, the label already shows the phase but
							// idCycle keeps its earlier value.
							idCycle = jObjt.getString("id_fase");
							Picasso.with(getActivity())
									.load(jObjt.getString("imagen"))
									.into(mImgMoon, new Callback() {

										@Override
										public void onSuccess() {
											mDialog.hideDialog();
										}

										@Override
										public void onError() {
											mDialog.hideDialog();
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
							mDialog.hideDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable e) {
						mDialog.hideDialog();
					}
				});
	}

	@Override
	public void onClick(View item) {

		Bundle extras;
		switch (item.getId()) {
		case R.id.lab_see_tips:
			extras = new Bundle();
			extras.putString("idCycle", idCycle);
			Map<String, String> paramsEvent = new HashMap<String, String>();
			paramsEvent.put("UID", Util.getUid(getActivity()));
			FlurryAgent.logEvent("Face_Lunar", paramsEvent);
			IntentHelper.goToSeeTipsActivity(getActivity(), extras);
			break;
		default:
			break;
		}

	}
}
