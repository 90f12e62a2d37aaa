/*
 * Shows a list of map alerts fetched as JSON. onCreate sets up the back label, the dialog and the
 * list, and sends the request only when the network is available. The result_object array from the
 * response goes to ListAlertAdapter, and a successful request, a parse error and a failed request
 * each hide the progress dialog.
 */
package com.minotix.canalclima.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseActivity;
import com.minotix.canalclima.adapter.ListAlertAdapter;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMapAlertActivity extends BaseActivity implements View.OnClickListener {

    private TextView mLabBack;
    private ServicesUrl mServicesUrl;
    private AsyncHttpClient mClient;
    private ShowProgress mDialog;
    private ListView mListAlerts;
    private ListAlertAdapter mListAlertAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_map_alert);
        mLabBack = (TextView)findViewById(R.id.lab_back);
        mLabBack.setOnClickListener(this);
        mDialog = new ShowProgress(this);
        mListAlerts = (ListView)findViewById(R.id.list_alerts);
        // A null divider removes the lines between rows.
        mListAlerts.setDivider(null);
        if(Util.isNetworkAvailable(this)){

            initRequest();

        }else{
            Util.toast(this,getString(R.string.lab_no_internet));
        }
    }


    /**
     * Each call builds a new ServicesUrl and a new AsyncHttpClient with a 7000 ms timeout.
     */
    public void initRequest(){
        mDialog.showDialog();
        mServicesUrl = new ServicesUrl(this);
        String url = mServicesUrl.getUrlAlertsMap();
        mClient = new AsyncHttpClient();
        mClient.setTimeout(7000);
        mClient.get(url,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONArray jArray = null;
                try {
                    jArray = response.getJSONArray("result_object");
                    // A new adapter is created on each success and replaces any earlier one on the
                    // list.
                    mListAlertAdapter = new ListAlertAdapter(ListMapAlertActivity.this,jArray);
                    mListAlerts.setAdapter(mListAlertAdapter);
                    mDialog.hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog is hidden here too, because the hide on the success path is
                    // skipped when result_object is missing or is not an array.
                    mDialog.hideDialog();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                // Without this, the dialog would stay on screen after a timeout or an HTTP error.
                mDialog.hideDialog();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the back label registers this listener, so any click here closes the screen.
        finish();
    }
}
