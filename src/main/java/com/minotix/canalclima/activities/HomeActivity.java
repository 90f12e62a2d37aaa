/*
 * Home screen that first works out the device's country and city from a geocoding request and
 * saves them to preferences. It then fetches the current climate and posts it on the EventBus as
 * an updateDateHome event. onCreate builds the side menu, the custom action bar and the HTTP
 * client, and starts the chain getCityCod then initRequest only when location can be read and the
 * network is up. A ChangeUnity event runs the same chain again, and onDestroy unregisters from the
 * bus and clears the saved home info.
 */
package com.minotix.canalclima.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.DetailClimateVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.util.Drawer;
import com.minotix.canalclima.util.GPSTracker;
import com.minotix.canalclima.util.GetImageBitmap;
import com.minotix.canalclima.util.ServicesUrlCanalClima;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.ShowProgressHome;
import com.minotix.canalclima.util.Util;
import com.minotix.canalclima.util.menuizq;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener  {

	private EventBus eventBus;
	private TextView mLabTitle;
	private Drawer slide_me;
	private menuizq menuIzq;
	GPSTracker gps;
	private ServicesUrlCanalClima mServicesCanalClima;
	private ShowProgressHome mDialog ;
	private Map<String, String> map;

	private AsyncHttpClient mClient;

	String language = "";
	String language1 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay feature has to be requested before setContentView, because the window
		// rejects feature requests once content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		eventBus = EventBus.getDefault();
		setContentView(R.layout.activity_home);
		// Registering lets onEventMainThread receive ChangeUnity events on the main thread until
		// onDestroy unregisters.
		eventBus.register(this);
		menuIzq = new menuizq(this);
		slide_me = menuIzq.menu();
		mServicesCanalClima = new ServicesUrlCanalClima(HomeActivity.this);
		mClient =new AsyncHttpClient();
		gps = new GPSTracker(HomeActivity.this);
		mDialog = new ShowProgressHome(HomeActivity.this);
		customActionBar();
		if (gps.canGetLocation()) {

			map = SharedPreferencesHelper
					.getInfoUser(this);
			// Opens the menu entry passed in the intent, or position 1 when the intent has no such
			// extra.
			menuIzq.selectItem(getIntent().getIntExtra("menu_position", 1));
			if (Util.isNetworkAvailable(this)) {

				new GetImageBitmap(map.get("photo"),
						HomeActivity.this).execute();
				// Shown here and hidden by a handler in initRequest: getCityCod(0) passes from =
				// 0, so initRequest reuses this dialog instead of making a new one.
				mDialog.showDialog();
				getCityCod(0);

			} else {

				Util.toast(this, getString(R.string.lab_no_internet));

			}

		} else {

			Util.showSettingsAlert(this);

		}


	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Fetches the hourly climate, stores both the short and the detailed parse in preferences, and
	 * posts the short one. When from is 1, a new dialog is created and shown first; for example, a
	 * ChangeUnity event with unity 1 arrives here with from = 1.
	 */
	private void initRequest(final int from){
		if (from == 1) {
			mDialog = new ShowProgressHome(HomeActivity.this);
			mDialog.showDialog();
		}

		String url = mServicesCanalClima.getUrlClimateHourly();
		// The timeout is in milliseconds, so 7 seconds.
		mClient.setTimeout(7000);
		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,JSONObject response) {
				try {
					JSONObject jObjt = response.getJSONObject("result_object");
					HomeClimate climate = HomeClimate.setJsonParse(jObjt.getJSONObject("short_Current"));
					DetailClimateVO detailClimate = DetailClimateVO.setJsonParse(jObjt.getJSONObject("detailCurrent"));
					SharedPreferencesHelper.setHomeInfo(HomeActivity.this, climate);
					SharedPreferencesHelper.setClimateInfo(HomeActivity.this, detailClimate);
					Events.updateDateHome home = new Events.updateDateHome();
					home.climate = climate;
					// A successful request always posts from = 0, whatever from value this call
					// received.
					home.from = 0;
					EventBus.getDefault().post(home);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits after the try, so the dialog closes even when the JSON lacks an
				// expected key.
				mDialog.hideDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable e) {
				mDialog.hideDialog();
				// A failed request still posts an event, with neither climate nor from set, so
				// subscribers learn that the request ended.
				Events.updateDateHome home = new Events.updateDateHome();
				EventBus.getDefault().post(home);

			}
		});

	}

	/**
	 * Takes address component 5 of the first geocoding result as the country and component 3 as
	 * the city, and saves them. It then goes on to initRequest on success, on a parse error and on
	 * failure.
	 */
	private void getCityCod(final int from){

		String url = mServicesCanalClima.getCodCountryGoogle();

		mClient.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				String codCountry = "";
				String nameCountry = "";
				String ciudadName = "";
				try {
					JSONArray jArrayAddress = response.getJSONArray("results")
							.getJSONObject(0)
							.getJSONArray("address_components");
					JSONObject jObjtCountry = jArrayAddress.getJSONObject(5);
					JSONObject jObjtCity = jArrayAddress.getJSONObject(3);
					codCountry = jObjtCountry.getString("short_name");
					ciudadName = jObjtCity.getString("long_name");
					nameCountry = jObjtCountry.getString("long_name");
					SharedPreferencesHelper.setCountry(HomeActivity.this, codCountry, nameCountry);
					SharedPreferencesHelper.setCountryDefault(HomeActivity.this, ciudadName);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Rebuilt after the country and city are saved and before initRequest reads the
				// hourly URL from it.
				mServicesCanalClima = new ServicesUrlCanalClima(HomeActivity.this);

				initRequest(from);

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				initRequest(from);
			}
		});
	}


	public CharSequence getPageTitle(int position) {
		String[] title = getResources().getStringArray(R.array.titleArray);
		// Throws ArrayIndexOutOfBoundsException when position is past the end of titleArray.
		return title[position];
	}

	public void customActionBar() {
		View v = null;
		// Position 0 picks the first entry of titleArray as the title.
		int position = 0;
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.custom_action_bar, null);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		getActionBar().setTitle(getPageTitle(position));
		// An alpha of 00 makes the bar background fully transparent, so the overlaid layout shows
		// through it.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		actionBar.setCustomView(v);
		menuIzq.initGuiCustom(v);
		ImageView menu = (ImageView) v.findViewById(R.id.ic_menu);
		mLabTitle = (TextView) v.findViewById(R.id.lab_title);
		mLabTitle.setText(getPageTitle(position));
		menu.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread for each ChangeUnity post, and event.unity becomes the from flag of
	 * the request chain.
	 */
	public void onEventMainThread(Events.ChangeUnity event) {

		mServicesCanalClima = new ServicesUrlCanalClima(HomeActivity.this);

		getCityCod(event.unity);

	}

	@Override
	public void onClick(View item) {
		switch (item.getId()) {

		case R.id.ic_menu:

			slide_me.toggleLeftDrawer();

			break;

		default:

			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		// Clears the home climate that initRequest saved.
		SharedPreferencesHelper.clearHomeInfo(HomeActivity.this);
	}

	@Override
	public void onBackPressed() {

		// At menu position 1 the back key ends the whole process. At any other position it returns
		// to position 1 instead of leaving.
		if (menuIzq.currentPosition == 1) {

			System.exit(0);

		}else{

			menuIzq.selectItem(1);

		}

	}




}
