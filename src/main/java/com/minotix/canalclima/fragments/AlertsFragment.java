/*
 * Shows the user's own alert timeline in a list under a header. The header holds the stored
 * username, a profile image read from external storage, and two buttons that open other
 * activities. onCreateView reads the user info from shared preferences, builds the header, loads
 * the image, and starts initRequest only when the network is available; otherwise it shows a
 * toast. initRequest shows a progress dialog, fetches the alerts JSON and hands its result array
 * to ListMyAlertsAdapter. onResume decodes the profile image again, so the picture matches the
 * file each time the screen resumes.
 */
package com.minotix.canalclima.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.adapter.ListMyAlertsAdapter;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.AlbumStorageDirFactory;
import com.minotix.canalclima.util.FroyoAlbumDirFactory;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsFragment extends BaseFragment implements OnClickListener{
	private ListMyAlertsAdapter adapter;
	private LinearLayout mLinearCreateAlert;
	private ImageView mImgProfile;
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	private TextView mLabUsername;
	private ListView mListAlerts;
	private Map<String, String>mInfoUser;
	private ShowProgress dialog;
	private String UID;
	private ServicesUrl mServicesUrl;
	private AsyncHttpClient mClient;
	
	public static AlertsFragment newInstance(){
		AlertsFragment f = new AlertsFragment();
		Bundle args = new Bundle();
		// An empty bundle is still set as the arguments, so the system can recreate the fragment
		// with the same arguments.
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_alerts, container,false);
		// The header is inflated without a parent, so its root does not take layout params from
		// the list.
		View header=inflater.inflate(R.layout.header_list_alert, null,false);
				
		mAlbumStorageDirFactory=new FroyoAlbumDirFactory();
		
		mServicesUrl=new ServicesUrl(getActivity());
		mInfoUser=SharedPreferencesHelper.getInfoUser(getActivity());
		mListAlerts=(ListView)view.findViewById(R.id.list_alert);
		// Passing false makes the header unselectable. The header still takes list position 0, so
		// list positions are one ahead of adapter positions.
		mListAlerts.addHeaderView(header, null, false);
		mListAlerts.setDivider(null);
		
		mImgProfile=(ImageView)header.findViewById(R.id.img_profile);
		mLabUsername=(TextView)header.findViewById(R.id.lab_profile);
		mLinearCreateAlert=(LinearLayout)header.findViewById(R.id.linear_create_alert);
		mLinearCreateAlert.setOnClickListener(this);
		header.findViewById(R.id.linear_points).setOnClickListener(this);
		
		mLabUsername.setText(mInfoUser.get("username"));
		// UID is read only here, and initRequest builds its URL from it, so initRequest works only
		// after onCreateView has run.
		UID=mInfoUser.get("UID");
		
		String imageFileName= "profile.png";
		File storageDir = getAlbumDir();
		// If getAlbumDir returns null, new File(null, name) resolves to the bare relative name.
		// decodeFile returns null for a missing or undecodable file, and setImageBitmap(null)
		// leaves the view with no image.
		File image = new File(storageDir, imageFileName);
		Bitmap bitmap = BitmapFactory.decodeFile(image.toString());
		mImgProfile.setImageBitmap(bitmap);
		
		if(Util.isNetworkAvailable(getActivity())){
			initRequest();
		}else{
			Util.toast(getActivity(), getString(R.string.lab_no_internet));
		}		
		
		return view;
	}
	
	
	@Override
	public void onResume() {
		// onResume also runs right after the first onCreateView, so on first display the image is
		// decoded twice.
		super.onResume();
		String imageFileName= "profile.png";
		File storageDir = getAlbumDir();
		File image = new File(storageDir, imageFileName);
		Bitmap bitmap = BitmapFactory.decodeFile(image.toString());
		mImgProfile.setImageBitmap(bitmap);
	}
	
	
	/**
	 * Returns the "Climaze" album directory when external storage is mounted, creating it if
	 * needed. mkdirs returns false both on failure and when the directory already exists, which is
	 * why exists() decides. The method returns null when creation fails and also when storage is
	 * not mounted.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir("Climaze");
			if (storageDir != null) {
				if (! storageDir.mkdirs()) {
					if (! storageDir.exists()){
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		} else {
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}
		return storageDir;
	}
	
	public void initRequest(){
		String url=mServicesUrl.getUrlMisAlertsTimeLine(UID);
		dialog = new ShowProgress(getActivity());
		// The dialog is shown before the request is sent and is hidden by the response handlers
		// below.
		dialog.showDialog();
		mClient= new AsyncHttpClient();
		
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// A screen left before the answer (e.g. restored and replaced) only hides the dialog.
				if (!isAdded()) {
					dialog.hideDialog();
					return;
				}
				try {
					JSONArray jArray=response.getJSONArray("result_object");
					
					// getActivity() is non-null here because the isAdded check above has already
					// returned when the fragment was detached.
					adapter= new ListMyAlertsAdapter(getActivity()	, jArray);
					
					// The adapter is attached and the dialog hidden only when areAllItemsEnabled()
					// returns true.
					if(adapter.areAllItemsEnabled()){
						dialog.hideDialog();
						mListAlerts.setAdapter(adapter);
					}
				} catch (JSONException e) {
					// If result_object is missing or is not an array, the list keeps only its
					// header.
					e.printStackTrace();
					dialog.hideDialog();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// A failed request ends with no message; the list shows just the header.
				dialog.hideDialog();
			}
			
		});
		
	}

	@Override
	public void onClick(View item) {
		// Both header views share this listener, and the view id chooses the target activity.
		switch (item.getId()) {
		case R.id.linear_points:
			IntentHelper.goToRendemPointsActivity(getActivity());
			break;
		case R.id.linear_create_alert:
			Bundle extras= new Bundle();
			extras.putBoolean("photo", true);
			IntentHelper.goToCreateAlertActivity(getActivity(),extras);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
