/*
 * Shows weather alerts as markers on a Google map around the user's saved location. onCreateView
 * inflates the layout and calls getMap, which centres the camera at zoom 6 and pins the location.
 * onStart clears the map, pins the location again and calls statePress, which highlights the tab
 * for mEstado, zooms to 15 and requests alerts through getAlerts. getAlerts parses the JSON into
 * listAlert and, while isLoading is true, hands it to getBitmapMarker, which places markers whose
 * snippet is the list index. onInfoWindowClick reads that index back to open the alert's details,
 * and onStop clears the map and recycles downloaded bitmaps.
 */
package com.minotix.canalclima.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.VO.LocationVO;
import com.minotix.canalclima.adapter.MarkerInfoWindowAdapter;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.parser.AlertClimazeParser;
import com.minotix.canalclima.util.AlertPin;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgress;
import com.minotix.canalclima.util.Singleton;
import com.minotix.canalclima.util.Util;
import com.minotix.canalclima.util.createAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAlertsFragment extends BaseFragment implements View.OnClickListener,GoogleMap.OnInfoWindowClickListener {

	/**
	 * Replaced by a new list on each non-empty response; marker snippets are indexes into it, so
	 * it must line up with the markers on the map.
	 */
	private List<AlertMapVO> listAlert;
	private LocationVO LOCATION;
	private GoogleMap mGoogleMap;
	private AsyncHttpClient mClient;
	private boolean isLoading;
	/**
	 * Set from LOCATION in getMap and onStart, then reused as the camera target by statePress and
	 * as the location pin by onClick.
	 */
	private LatLng locale;
	/**
	 * 1 highlights the "all" tab and 2 the "near" tab; onCreateView resets it to 1, the
	 * updateDateMap event sets 2, and onStart applies it.
	 */
	private int mEstado;
	/**
	 * Static, so it outlives one fragment instance; onCreateView detaches it from its old parent
	 * before inflating again.
	 */
	private static View view;
	private LinearLayout mLinearAll,mLinearNear;
	private TextView mLabAll,mLabNear;
	private int mWhite,mBlue,mTransparent;
	private EventBus eventBus;
	private ServicesUrl mServices;
	private ShowProgress mShowProgress;
	private MarkerInfoWindowAdapter infoWindowAdapter;
	/**
	 * Uses the same indexes as listAlert; each slot starts as null and is filled when that alert's
	 * download finishes.
	 */
	private List<Bitmap> imagenesAlert;
	/**
	 * Shared singleton: records whether the last response had alerts and the photo URL of the
	 * alert last opened.
	 */
	Singleton lista=Singleton.getInstance();

	int positionImagen=-1;

	public static MapAlertsFragment newInstance() {
		MapAlertsFragment f = new MapAlertsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		// Retained instances keep fields such as listAlert and mEstado across configuration
		// changes.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isLoading = true;
		eventBus = EventBus.getDefault();
		// Needed for onEventMainThread to receive events; unregistered in onDestroyView and
		// onDestroy.
		eventBus.register(this);
		mServices = new ServicesUrl(getActivity());
		LOCATION = SharedPreferencesHelper.getLocation(getActivity());
		mEstado = 1;
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.fragment_map_alerts, container,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mBlue =getActivity().getResources().getColor(R.color.Azul_But_Alerta);
		mWhite = getActivity().getResources().getColor(R.color.Blanco);
		mTransparent = getActivity().getResources().getColor(R.color.Transparent);

		mLinearAll = (LinearLayout) view.findViewById(R.id.linear_all);
		mLinearNear = (LinearLayout) view.findViewById(R.id.linear_near);
		mLabAll = (TextView) view.findViewById(R.id.lab_all);
		mLabNear = (TextView) view.findViewById(R.id.lab_near);
		
		mLinearAll.setOnClickListener(this);
		mLinearNear.setOnClickListener(this);
		// getMap needs LOCATION, read above, and the map fragment from the freshly inflated
		// layout.
		getMap();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing first stops markers from an earlier request piling up under the new ones.
		mGoogleMap.clear();
		if (Util.isNetworkAvailable(getActivity())) {
			LOCATION = SharedPreferencesHelper.getLocation(getActivity());
			// Coordinates are stored as strings; Double.parseDouble throws NumberFormatException
			// if either one is not numeric.
			locale = new LatLng(Double.parseDouble(LOCATION.getLatitud()),Double.parseDouble(LOCATION.getLongitud()));
			mGoogleMap.addMarker(getMarker(locale, R.drawable.pin_default, "Mi ubicación"));
			// The alert request only starts here, so without network the map shows no alerts.
			statePress(mEstado);
		} else {
			Util.toast(getActivity(), getString(R.string.lab_no_internet));
		}

	}
	public void getAlerts(String url) {
		mShowProgress = new ShowProgress(getActivity());
		mShowProgress.showDialog();
		mClient = new AsyncHttpClient();
		// The flag stays false unless a non-empty result_object arrives.
		lista.setLista(false);
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {

					// A missing result_object key throws JSONException, which the catch below
					// handles by hiding the dialog.
					JSONArray jArray = response.getJSONArray("result_object");
					if (jArray.length() != 0) {
						lista.setLista(true);
						listAlert = new ArrayList<AlertMapVO>();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObjt = jArray.getJSONObject(i);
							AlertMapVO alert = AlertMapVO.getJsonParse(jObjt);
							listAlert.add(alert);
						}
						// Markers and image downloads are added only while isLoading is true.
						if (isLoading) {
							getBitmapMarker(listAlert);
						}
						mShowProgress.hideDialog();
					} else {
						mShowProgress.hideDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mShowProgress.hideDialog();
				}
				mShowProgress.hideDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// On failure the dialog is dismissed and the shared flag stays false.
				mShowProgress.hideDialog();
			}
		});
	}
	
	/**
	 * Adds one marker per alert, with snippet = index i, then starts one background download per
	 * alert image. Each bitmap is stored at its alert's index when its download finishes.
	 */
	private void getBitmapMarker(List<AlertMapVO> listAlert){
		
		imagenesAlert = new ArrayList<Bitmap>();
		
		for (int i = 0; i < listAlert.size(); i++) {
			
			AlertMapVO alert = listAlert.get(i);
			// After the loop positionImagen is the last index. imagenesAlert holds one entry per
			// alert, so the size check in onPostExecute never matches; getAlerts hides the dialog.
			positionImagen=i;
			final int index = i;
			// Reserves slot i, so set(index, …) works whatever order the downloads finish in.
			imagenesAlert.add(null);
			LatLng latLng = new LatLng(alert.getLatitud(),alert.getLongitud());
			// The alert type picks the pin drawable through AlertPin, and i becomes the snippet;
			// for example, the third alert gets snippet "2".
			mGoogleMap.addMarker(getMarkerAlerta(latLng, alert.getIdTipo(),i));
			// The download runs off the main thread; onPostExecute runs on the main thread, which
			// is where the list is written.
			new AsyncTask<AlertMapVO, Void, Bitmap>(){
				@Override
				protected Bitmap doInBackground(AlertMapVO... params) {
					Bitmap bitmap = null ;
					try {
						URL url = new URL(params[0].getImagenAlerta());
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						// A failed connection or an undecodable stream gives null, and the alert's
						// entry in imagenesAlert stays null.
						bitmap = BitmapFactory.decodeStream(input);
						input.close();
						connection.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return bitmap;
				}
				@Override 
			    protected void onPostExecute(Bitmap result) {
			        super.onPostExecute(result);
					// index is captured per iteration, so alert 2's image lands in slot 2 even if
					// it finishes before alert 0's.
					imagenesAlert.set(index, result);
					if(imagenesAlert.size()==positionImagen){
						mShowProgress.hideDialog();
					}
			    }
			}.execute(alert);
		}
		// The downloads are still running here, so some entries of imagenesAlert may still be null.
		infoWindowAdapter =new MarkerInfoWindowAdapter(getActivity(), listAlert,imagenesAlert);
		mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);
		mGoogleMap.setOnInfoWindowClickListener(this);
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The location pin from getMarker carries the snippet "Climaze"; every alert marker
		// carries a numeric index instead.
		if(!marker.getSnippet().equals("Climaze"))
		{
			// The snippet is parsed back to the list index; "2" selects the third alert in
			// listAlert and imagenesAlert.
			int pos=Integer.parseInt(marker.getSnippet());		
			AlertMapVO alert= listAlert.get(pos);
			// The photo URL and the parsed alert fields are stored before the dialog opens.
			lista.setFoto(alert.getImagenAlerta());
			Map<String, String> map = AlertClimazeParser.getAlertMapParser(alert);
			SharedPreferencesHelper.setInfoAlert(getActivity(), map);
			Uri bmpUri = Util.getLocalBitmapUriBitmap(imagenesAlert.get(pos));
			createAlertDialog.dialogAlertMap(getActivity(),bmpUri,alert.getTipo());
		}
	}
	
	public MarkerOptions getMarker(LatLng locationAlert, int drawableId, String title) {
		// The "Climaze" snippet tells onInfoWindowClick to ignore this marker.
		return (new MarkerOptions().position(locationAlert).title(title).snippet("Climaze")
				.icon(BitmapDescriptorFactory.fromResource(drawableId)));
	}
	
	public MarkerOptions getMarkerAlerta(LatLng locationAlert, int drawableId, int position) {
		// The position, as a string, goes into the snippet; no title is set.
		return (new MarkerOptions().position(locationAlert).snippet(position+"")
				.icon(BitmapDescriptorFactory.fromResource(AlertPin.getPin(drawableId+""))));
	}
	
	public void getMap() {
		locale = new LatLng(Double.parseDouble(LOCATION.getLatitud()),Double.parseDouble(LOCATION.getLongitud()));
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.frag_map)).getMap();
		mGoogleMap.setOnInfoWindowClickListener(this);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		// Starts at zoom 6; statePress later zooms in to 15.
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locale, 6));
		mGoogleMap.addMarker(getMarker(locale, R.drawable.pin_default, "Mi ubicacion"));
	}
	
	/**
	 * from 1 highlights "all" and 2 highlights "near"; any other value leaves the colours as they
	 * are but still zooms and fetches.
	 */
	public void statePress(int from) {
		if (from == 1) {
			mLabAll.setTextColor(mWhite);
			mLabNear.setTextColor(mBlue);
			mLinearAll.setBackgroundColor(mBlue);
			mLinearNear.setBackgroundColor(mTransparent);
		} else if (from == 2) {
			mLabAll.setTextColor(mBlue);
			mLabNear.setTextColor(mWhite);
			mLinearAll.setBackgroundColor(mTransparent);
			mLinearNear.setBackgroundColor(mBlue);
		}
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locale, 15));
		mServices = new ServicesUrl(getActivity());
		// Both tab states request the same URL; only the highlighting differs.
		getAlerts(mServices.getUrlAlertsMap());
	}
	@Override
	public void onClick(View item) {

		switch (item.getId()) {
		case R.id.linear_all:
			if (Util.isNetworkAvailable(getActivity())) {
				mEstado = 1;
				// Clears the old alerts and restores the location pin before the new request adds
				// markers.
				mGoogleMap.clear();
				mGoogleMap.addMarker(getMarker(locale, R.drawable.pin_default, "Mi ubicación"));
				statePress(mEstado);
			} else {
				Util.toast(getActivity(), getString(R.string.lab_no_internet));
			}
			break;
		case R.id.linear_near:
			// The "near" tab opens city search instead of fetching; the state change to 2 comes
			// later through the event.
			IntentHelper.goToSearchCityActivity(getActivity());
			break;
		}
	}

	public void onEventMainThread(Events.updateDateMap event) {
		// Only records the state; onStart applies it when the fragment becomes visible again.
		mEstado = 2;
	}

	@Override
	public void onStop() {
		super.onStop();
		mGoogleMap.clear();
		// imagenesAlert is null until the first non-empty response.
		if(imagenesAlert != null)
			freeMemoryImages();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		eventBus.unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		// Releases drawables from the whole view tree of this fragment.
		unbindDrawables(getView());
	}
	
	/**
	 * Recycling frees each bitmap's pixel memory; a recycled bitmap can no longer be drawn.
	 */
	private void freeMemoryImages(){
		for (int i = 0; i < imagenesAlert.size(); i++) {
			// failed downloads leave null entries
			if (imagenesAlert.get(i) != null)
				imagenesAlert.get(i).recycle();
		}
		
	}
	
	/**
	 * Walks the tree recursively: detaches background callbacks, clears ImageView drawables, then
	 * removes the children of ViewGroups.
	 */
	protected void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(null);
			}
			// AdapterView children are left alone because an AdapterView does not support
			// removeAllViews.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AbsSpinner)
						&& !(view instanceof AbsListView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}
}//END CLASS
