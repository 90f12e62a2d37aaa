/*
 * Splash screen that reads the saved login state, checks that a location fix is available, and
 * stores that fix. After a 3-second delay it opens either the home screen or the login screen.
 * From KitKat on it checks whether the GPS provider is enabled; on older versions it asks
 * GPSTracker.canGetLocation. If there is no provider, or both coordinates are 0, it shows the
 * settings alert and does not schedule navigation from here.
 */
package com.minotix.canalclima;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.minotix.canalclima.util.GPSTracker;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Util;

import java.util.Map;

public class SplashScreenActivity extends Activity {

	private final int DELAY = 3000;
	private GPSTracker mGpsTracker;
	private boolean login = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		mGpsTracker = new GPSTracker(this);
		// An empty Status leaves login at its default false, which routes to the login screen.
		Map<String, String> isLoginMap = SharedPreferencesHelper.getInfoUser(this);
		if (!isLoginMap.get("Status").isEmpty()) 
			login = SharedPreferencesHelper.getBooleanMap(isLoginMap.get("Status"));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(tieneUbicacion()) {
				// A fix of exactly 0,0 counts as no fix, so the alert is shown instead of
				// continuing.
				if (mGpsTracker.getLatitude() == 0 && mGpsTracker.getLongitude() == 0)
					Util.showSettingsAlert(SplashScreenActivity.this);
				else {
					// The same coordinates go to both setLocation and setMyLocation, converted to
					// strings by concatenation.
					SharedPreferencesHelper.setLocation(SplashScreenActivity.this, mGpsTracker.getLatitude()+"", mGpsTracker.getLongitude()+"");
					SharedPreferencesHelper.setMyLocation(SplashScreenActivity.this, mGpsTracker.getLatitude()+"", mGpsTracker.getLongitude()+"");
					iniciarAplicacion();
				}
			} else Util.showSettingsAlert(SplashScreenActivity.this);
		} else {
			if (mGpsTracker.canGetLocation())    {
				if (mGpsTracker.getLatitude() == 0 && mGpsTracker.getLongitude() == 0)
					Util.showSettingsAlert(SplashScreenActivity.this);
				else {
					SharedPreferencesHelper.setLocation(SplashScreenActivity.this, mGpsTracker.getLatitude()+"", mGpsTracker.getLongitude()+"");
					SharedPreferencesHelper.setMyLocation(SplashScreenActivity.this, mGpsTracker.getLatitude()+"", mGpsTracker.getLongitude()+"");
					iniciarAplicacion();
		    	}
        	} else Util.showSettingsAlert(SplashScreenActivity.this);
		}
	}
	
	/**
	 * True only when the GPS provider is enabled; network location alone does not count.
	 */
	private boolean tieneUbicacion() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void iniciarAplicacion() {

		// The Runnable runs after DELAY milliseconds. Each branch finishes this activity after
		// starting the next one, so Back does not return to the splash.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
				if(login) {
					IntentHelper.goToHomeActivity(SplashScreenActivity.this);
					SplashScreenActivity.this.finish();
				} else {
					IntentHelper.goToLoginActivity(SplashScreenActivity.this);
					SplashScreenActivity.this.finish();
				}
			}
		}, DELAY);
		
	}
}
