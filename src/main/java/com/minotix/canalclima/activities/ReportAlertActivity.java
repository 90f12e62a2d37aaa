/*
 * Lets the user report an alert by choosing a reason from a list. The alert id comes from the
 * "idAlert" intent extra. Tapping a row takes that row's report text from ListItemsReportAdapter
 * and sends it with the id in a GET request built by ServicesUrl. The screen closes only when the
 * response's "respuesta" is true; otherwise the progress dialog hides and the user stays on the
 * list.
 */
package com.minotix.canalclima.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.adapter.ListItemsReportAdapter;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAlertActivity extends BaseFlurryActivity implements
        OnClickListener {

    private TextView mLabBack;

    private ListView mListReportItem;

    private ListItemsReportAdapter mAdapterListReportItem;

    private ShowProgress mDialog;

    private AsyncHttpClient mClient;

    private ServicesUrl mServicesUrl;

    /**
     * Intent extras; initReport reads "idAlert" from them for every request.
     */
    private Bundle mExtras;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_report_alert );

        mExtras = getIntent().getExtras();
        mClient = new AsyncHttpClient();
        mDialog = new ShowProgress( this );
        mServicesUrl = new ServicesUrl( this );
        mAdapterListReportItem = new ListItemsReportAdapter( this );

        initGUI();

    }

    private void initGUI() {
        mLabBack = ( TextView ) findViewById( R.id.lab_back );
        mListReportItem = ( ListView ) findViewById( R.id.list_option );

        mListReportItem.setAdapter( mAdapterListReportItem );
        mListReportItem.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView< ? > adapter, View view, int pos, long id ) {

                // The list position selects the report text, which is sent as the reason.
                String reportText = mAdapterListReportItem.getReportItem( pos );
                initReport( reportText );
            }

        } );

        mLabBack.setOnClickListener( this );
    }

    private void initReport( String report ) {
        mDialog.showDialog();
                
        String url = mServicesUrl.getUrlReport( mExtras.getString( "idAlert" ), report );
        // Requests that take longer than 7 seconds fail and go to onFailure, which only hides the
        // dialog.
        mClient.setTimeout( 7000 );
        mClient.get( url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess( JSONObject response ) {

                // Starts as false, so a missing or unreadable "respuesta" keeps the screen open.
                boolean correct = false;
                try {
                    correct = response.getBoolean( "respuesta" );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }

                // On success, finish is called before the dialog is hidden, and both still run.
                if ( correct ) {
                    finish();
                }
                mDialog.hideDialog();
            }
            @Override
            public void onFailure( int statusCode, Header[] headers, String responseBody, Throwable e ) {
                mDialog.hideDialog();
            }
        } );

    }

    @Override
    public void onClick( View item ) {
        switch ( item.getId() ) {
        case R.id.lab_back:
            finish();
            break;
        }

    }

}
