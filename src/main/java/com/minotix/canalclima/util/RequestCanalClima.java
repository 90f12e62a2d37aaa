/*
 * Talks to the forecast web service for account actions (login, Facebook login, sign-up, password
 * recovery, push registration) and manages the GCM registration ID these requests send. Each
 * request method shows the shared progress dialog where needed, builds a GET URL, and handles the
 * JSON reply in an AsyncHttpClient callback that hides the dialog and shows a toast or moves on.
 * Both login paths finish in getInfoUser, which loads the profile, saves it through
 * SharedPreferencesHelper, logs a Flurry event and opens the home screen. The registration ID is
 * read back by getRegistrationId, which rejects it after an app update, and is refreshed by
 * setPushToken and registerInBackground.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.InfoUserVO;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method replaces mClient with a new AsyncHttpClient, so the field only holds the
 * client of the most recent call, while regid and dialog are shared by all calls on one instance.
 */
public class RequestCanalClima {
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String EXTRA_MESSAGE = "message";
	private String regid;
	private GoogleCloudMessaging gcm;
	private Activity mContext;
	/**
	 * In milliseconds; only goToLogin applies it to its client.
	 */
	private static final int TIMEOUT = 3000;
	private AsyncHttpClient mClient;
	Map<String, String> map;
	/**
	 * Passed to gcm.register in registerInBackground to get this device's registration ID.
	 */
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog so the activity can recognise its
	 * result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private ShowProgress dialog;

	public RequestCanalClima(Activity mContext) {
		this.mContext = mContext;
		dialog = new ShowProgress(mContext);
	}

	/**
	 * The id parameter is the Facebook user id; getInfoUser uses it to build the profile photo
	 * URL.
	 */
	public void goToLoginFacebook(final Activity activity, String username,
			String email, String pass, String photo, final String id) {

		dialog.showDialog();
		// An empty string goes into the URL when no valid registration ID is stored.
		regid = getRegistrationId(mContext);
		String url = "http://app.forecast.example/servicio/crearusuario/" + username
				+ email + pass + Util.getCountry(activity) + photo + "/"
				+ "fb" + "/" + Util.getLocation(activity) + regid + "/"
				+ activity.getString(R.string.language);

		mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				String respuesta;
				try {
					respuesta = response.getString("respuesta");
					// The server sends "0" for a failed login; any other value is taken as the
					// user's UID.
					if (respuesta.equals("0")) {
						Util.toast(activity, activity.getString(R.string.lab_error_login));
						dialog.hideDialog();
					} else {
						// getInfoUser runs its own asynchronous request, so the dialog is hidden
						// here before the profile has arrived.
						getInfoUser(activity, respuesta, "Lg_FB", id);
						dialog.hideDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.hideDialog();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				dialog.hideDialog();
			}

		});

	}

	public void push(final Activity activity) {

		regid = getRegistrationId(mContext);
		// UID comes from the saved profile, so this assumes a user has already logged in through
		// getInfoUser.
		map = SharedPreferencesHelper.getInfoUser(activity);
		String UID = map.get("UID");

		String url = "http://app.forecast.example/servicio/registrarPush/" + UID
				+ "/" + regid;

		Log.e("", url);
		mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				super.onSuccess(response);
				// Marks push as registered; there is no failure callback, so a failed request
				// leaves the flag as it was.
				Map<String, String> map = new HashMap<String, String>();
				map.put("push", "1");
				SharedPreferencesHelperPush.setInfoAlert(activity, map);
			}

		});

	}

	public void goToLogin(final Activity activity, String email, String pass) {
		/* Show Progress */
		dialog.showDialog();
		regid = getRegistrationId(mContext);

		String url = "http://app.forecast.example/servicio/login/" + email + pass
				+ Util.getLocation(activity) + regid;

		mClient = new AsyncHttpClient();
		mClient.setTimeout(TIMEOUT);
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				String respuesta;

				Log.d("response", response.toString());
				try {
					respuesta = response.getString("respuesta");
					if (respuesta.equals("0")) {
						Util.toast(activity, activity.getString(R.string.lab_error_login));
						dialog.hideDialog();
					} else {

						// The dialog stays visible here; getInfoUser hides it once the profile
						// request ends.
						getInfoUser(activity, respuesta, "Lg_CC", "");

					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.hideDialog();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				/* Dismiss Progress */
				dialog.hideDialog();
			}

		});

	}

	public void getInfoUser(final Activity activity, String UID,
			final String plataforma, final String id) {
		String url = "http://app.forecast.example/servicio/perfil/" + UID;

		mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				Map<String, String> map;
				InfoUserVO user;
				try {
					// Only the first element of result_object is read; a missing or empty array
					// throws JSONException and the catch just hides the dialog.
					user = InfoUserVO.getJsonParse(response
							.getJSONArray("result_object").getJSONObject(0));
					map = new HashMap<String, String>();

					map.put("UID", user.getUid());
					map.put("username", user.getUsername());
					// A plataforma other than "Lg_CC" or "Lg_FB" stores neither photo nor
					// Facebook.
					if (plataforma.equals("Lg_CC")) {
						map.put("photo", user.getFoto());
						map.put("Facebook", "0");
					} else if (plataforma.equals("Lg_FB")) {
						// Facebook users get their Graph API large picture URL instead of the
						// photo from the profile.
						String urlRqst = "https://graph.facebook.com/" + id
								+ "/picture?type=large";
						map.put("photo", urlRqst);
						map.put("Facebook", "1");
					}
					map.put("points", user.getPuntos());
					map.put("Status", "true");
					SharedPreferencesHelper.setInfoUser(activity, map);
					Map<String, String> paramsEvent = new HashMap<String, String>();

					paramsEvent.put("Plataforma", plataforma);
					FlurryAgent.logEvent("Login", paramsEvent);

					// Starting the home screen and then calling finish() takes the login screen
					// off the back stack.
					IntentHelper.goToHomeActivity(activity);
					dialog.hideDialog();
					activity.finish();
				} catch (JSONException e) {
					dialog.hideDialog();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				dialog.hideDialog();
			}
		});

	}

	/**
	 * Shows no progress dialog of its own, and calls hideDialog on every result path.
	 */
	public void goToRecovery(final Activity activity, String email) {

		String url = "http://app.forecast.example/servicio/recuperarPwd/" + email;
		mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					String respuesta = response.getString("respuesta");

					if (respuesta.equals("0")) {
						Util.toast(activity,
								activity.getString(R.string.lab_error_email));

						dialog.hideDialog();
					} else {

						Util.toast(activity,
								activity.getString(R.string.lab_new_pass));
						dialog.hideDialog();
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.hideDialog();

					Util.toast(activity, activity.getString(R.string.lab_error_email));
				}

			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// This failure variant takes the body as a byte array, unlike the String overloads
				// used by the other requests.
				super.onFailure(statusCode, headers, responseBody, error);
				
				dialog.hideDialog();
				Util.toast(activity, activity.getString(R.string.lab_error_email));
				
			}

		});

	}

	/**
	 * Must be called with an activity that can show a dialog, since checkPlayServices may show the
	 * Play Services error dialog or finish the activity.
	 */
	public void setPushToken() {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices(mContext)) {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			regid = getRegistrationId(mContext);

			// A new registration is requested only when none is stored or the stored one is from
			// another app version.
			if (regid.isEmpty()) {
				registerInBackground(mContext);
			}
		}
	}

	/**
	 * MD5Pass is passed as given; no hashing takes place here.
	 */
	public void goToCreateAccount(Activity activity, String username,
			String email, String MD5Pass, String codpais, String foto,
			String plataforma, String latitud, String longitud) {
		dialog.showDialog();

		String url = "http://app.forecast.example/servicio/crearusuario/"
				+ username + email + MD5Pass + codpais + foto + plataforma
				+ latitud + longitud;
		// The registration ID is appended after the other fields, followed by the language from
		// resources.
		regid = getRegistrationId(mContext);
		url = url + regid + "/" + activity.getString(R.string.language);

		request(activity, url);

	}

	/**
	 * Handles the sign-up reply: "0" means the account was not created; anything else logs a
	 * Flurry "Crear Cuenta" event and closes the activity.
	 */
	public void request(final Activity activity, String url) {

		mClient = new AsyncHttpClient();
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					String respuesta = response.getString("respuesta");

					if (respuesta.equals("0")) {
						Util.toast(activity, activity.getString(R.string.lab_error_cuenta));
						dialog.hideDialog();
					} else {
						Util.toast(activity, activity.getString(R.string.lab_new_account));
						Map<String, String> paramsEvent = new HashMap<String, String>();

						paramsEvent.put("Plataforma", "CC");
						FlurryAgent.logEvent("Crear Cuenta", paramsEvent);

						dialog.hideDialog();
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.hideDialog();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				dialog.hideDialog();
				Util.toast(activity, activity.getString(R.string.lab_error_cuenta));
			}

		});

	}

	/**
	 * Returns "" when nothing is stored or the stored app version differs from the installed one.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);

		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear the registration
			// ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);

			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}

		return registrationId;
	}

	/**
	 * versionCode of the installed package, saved next to the registration ID so an update can be
	 * detected.
	 */
	private static int getAppVersion(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Always reads the stored activity's preferences, in a private file named after this class's
	 * simple name, whatever context is passed.
	 */
	private SharedPreferences getGCMPreferences(Context context) {

		return mContext.getSharedPreferences(
				RequestCanalClima.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	public void registerInBackground(final Context mContext) {

		// gcm.register blocks on the network, so it runs in doInBackground off the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					regid = gcm.register(SENDER_ID);
					msg = regid;

					// Persist the regID - no need to register again.

					storeRegistrationId(mContext, regid);

				} catch (IOException ex) {
					// On failure nothing is stored, so the next setPushToken call tries again.
					msg = "Error :" + ex.getMessage();
				}

				return msg;

			}

			// The result string is ignored; callers get no notice of success or failure.
			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously, which is acceptable here because the caller runs on the
		// background thread.
		editor.commit();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices(Activity mContext) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		// It returns false on every non-success result: a recoverable error shows the fix dialog,
		// otherwise the activity is closed.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mContext,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				mContext.finish();
			}
			return false;
		}
		return true;
	}

}
