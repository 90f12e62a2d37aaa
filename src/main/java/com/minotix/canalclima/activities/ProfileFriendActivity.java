/*
 * Shows another user's profile: the username and a circle-cropped photo in a list header, with
 * that user's alerts listed below. The friend's UID comes from the "UID_friend" intent extra.
 * onCreate builds the views before initRequest sends two independent GET requests on one shared
 * client, one for the profile and one for the alerts URL from ServicesUrl. The profile response
 * fills the header through setProfile, whose Picasso callbacks hide the image spinner, and the
 * alerts response becomes the list adapter.
 */
package com.minotix.canalclima.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.adapter.ListFriendAlertsAdapter;
import com.minotix.canalclima.util.CropCircleTransformation;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFriendActivity extends BaseFlurryActivity implements
        OnClickListener {

    private TextView mLabBack;

    private TextView mLabProfile;

    private ImageView mImgProfile;

    private ListView mListAlerts;

    private ListFriendAlertsAdapter mAdapterFriendAlert;

    private String UIDFriend;

    private Bundle mExtrasBundle;

    private AsyncHttpClient mCLient;

    private ShowProgress mDialog;

    private ProgressBar mProgressImage;

    private int mSize;

    private ServicesUrl mServicesUrl;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_profile_friend );

        mCLient = new AsyncHttpClient();
        mDialog= new ShowProgress( this );
        mServicesUrl = new ServicesUrl( this );
        mSize = Util.getSizeDisplay( this, Util.PROFILE_SIZE );

        mExtrasBundle = getIntent().getExtras();
        // This UID is used for both the profile request and the alerts request.
        UIDFriend = mExtrasBundle.getString( "UID_friend" );

        initGUI();
        initRequest( UIDFriend );
    }

    private void initGUI() {
        // The header is inflated without a parent, so its username and image views must be looked
        // up in the header view, not in the activity layout.
        View view = getLayoutInflater().inflate( R.layout.header_list_friend, null, false );

        mListAlerts = ( ListView ) findViewById( R.id.list_alert );
        // The header is added here, before the alerts callback calls setAdapter; older Android
        // versions require headers to be added before the adapter.
        mListAlerts.addHeaderView( view );

        mLabBack = ( TextView ) findViewById( R.id.lab_back );
        mLabProfile = ( TextView ) view.findViewById( R.id.lab_profile );
        mImgProfile = ( ImageView ) view.findViewById( R.id.img_profile );
        mProgressImage = ( ProgressBar ) findViewById( R.id.progress_image );

        mLabBack.setOnClickListener( this );
    }

    private void initRequest( String UID ) {
        String url;
        
        // The progress dialog tracks only the profile request; the alerts request never shows it
        // or hides it.
        mDialog.showDialog();
        url = "http://api.weather-app.example/servicio/perfil/" + UID;
        // The 7000 ms timeout is set on the shared client, so it applies to both requests.
        mCLient.setTimeout( 7000 );
        mCLient.get( url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess( JSONObject response ) {
                try {
                    // Only the first element of "result_object" is read for the username and the
                    // photo URL.
                    JSONObject jObjt = response.getJSONArray( "result_object" )
                            .getJSONObject( 0 );
                    setProfile( jObjt.getString( "username" ),
                            jObjt.getString( "foto" ) );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    // setProfile is not reached on a parse error, so the spinner is hidden here
                    // instead.
                    mProgressImage.setVisibility( View.GONE );
                }
                mDialog.hideDialog();
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, String responseBody, Throwable e ) {
                mDialog.hideDialog();
            }
        } );

       
        // Runs at the same time as the profile request. There is no failure handler, so on failure
        // the list gets no adapter.
        url = mServicesUrl.getUrlFriendAlerts( UID );
        mCLient.get( url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess( JSONObject response ) {
                try {
                    JSONArray jArray = response
                            .getJSONArray( "result_object" );
                    // The adapter is built from the whole "result_object" array.
                    mAdapterFriendAlert = new ListFriendAlertsAdapter(
                            ProfileFriendActivity.this, jArray );
                    mListAlerts
                            .setAdapter( mAdapterFriendAlert );

                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * An empty photo URL loads the bundled default image instead. Both branches resize to an mSize
     * square, crop to a circle and hide the spinner on success or error.
     */
    private void setProfile( String username, String urlPhoto ) {
        mLabProfile.setText( username );
        if ( urlPhoto.isEmpty() ) {
            Picasso.with( this ).load( R.drawable.perfil_default )
                    .resize( mSize, mSize )
                    .transform( new CropCircleTransformation() )
                    .into( mImgProfile, new Callback() {

                        @Override
                        public void onSuccess() {
                            mProgressImage.setVisibility( View.GONE );
                        }
                        @Override
                        public void onError() {
                            mProgressImage.setVisibility( View.GONE );
                        }
                    } );
        } else {
            Picasso.with( this ).load( urlPhoto ).resize( mSize, mSize )
                    .transform( new CropCircleTransformation() )
                    .into( mImgProfile, new Callback() {

                        @Override
                        public void onSuccess() {
                            mProgressImage.setVisibility( View.GONE );
                        }

                        @Override
                        public void onError() {
                            mProgressImage.setVisibility( View.GONE );
                        }

                    } );
        }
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
