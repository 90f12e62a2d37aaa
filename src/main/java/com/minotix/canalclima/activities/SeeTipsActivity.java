/*
 * Shows a list of tips for one cycle, fetched from a web service using the "idCycle" extra of the
 * launching intent. onCreate shows a progress dialog and sends the request. On success, the
 * result_object array feeds ListTipsAdapter. The dialog is hidden on success, on failure and when
 * parsing fails. The back label closes the screen.
 */
package com.minotix.canalclima.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.adapter.ListTipsAdapter;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeTipsActivity extends BaseFlurryActivity implements View.OnClickListener {

	private ListView mListTips;
	private ListTipsAdapter mAdapter;
	private TextView mLabBack;
	private Activity mActivity = this;
	private AsyncHttpClient mClient;
	private ServicesUrl mServices;
	private ShowProgress mDialog;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_tips);
		// The launching intent has to carry extras holding "idCycle", because initRequest reads it
		// from this bundle.
		mBundle = getIntent().getExtras();
		mClient = new AsyncHttpClient();
		mServices = new ServicesUrl(mActivity);
		mDialog = new ShowProgress(mActivity);
		initGui();
        initRequest();
	}
	
	private void initGui() {
		mLabBack = (TextView) findViewById(R.id.lab_back);
		mListTips = (ListView) findViewById(R.id.list_tips);
		// Passing null removes the separator lines between tips.
		mListTips.setDivider(null);
		mLabBack.setOnClickListener(this);
	}

    private void initRequest() {
        mDialog.showDialog();
        mClient.get(mServices.getUrlMoonTips(mBundle.getString("idCycle")),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONArray jArray = response
                                    .getJSONArray("result_object");
                            // A new adapter is built from the array on each successful response.
                            mAdapter = new ListTipsAdapter(mActivity, jArray);
                            mListTips.setAdapter(mAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mDialog.hideDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                        // On failure the dialog is only dismissed, and the list stays empty.
                        mDialog.hideDialog();
                    }
                });
    }

	@Override
	public void onClick(View item) {
		switch(item.getId()) {
		// The back label is the only view with this listener, so this is the only case handled.
		case R.id.lab_back:
			finish();
			break;
		}
	}
}
