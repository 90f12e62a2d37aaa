/*
 * Lets the user choose a temperature unit, send a feedback email, or log out. When the view is
 * created it reads the saved unit and applies it again through setButtonsMetrics, which restyles
 * the two unit buttons, stores the unit string and posts a ChangeUnity event. The unit buttons
 * call that same method with 1 for "english" or 2 for "metric". Logout asks for confirmation
 * first. It then closes the Facebook session, clears the user preferences, deletes profile.png
 * from the album directory, opens the login screen and ends the process.
 */
package com.minotix.canalclima.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.minotix.canalclima.R;
import com.minotix.canalclima.events.Events;
import com.minotix.canalclima.fragments.base.BaseFragment;
import com.minotix.canalclima.util.AlbumStorageDirFactory;
import com.minotix.canalclima.util.FroyoAlbumDirFactory;
import com.minotix.canalclima.util.IntentHelper;
import com.minotix.canalclima.util.SharedPreferencesHelper;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SettingsFragment extends BaseFragment implements View.OnClickListener { 
	private LinearLayout mLinearLogout;
	private LinearLayout mLinearCelsius;
	private LinearLayout mLinearFahrenheit;
	private TextView sugerencia;
	private TextView mLabCelsius;
	private TextView mLabFahranheit;
	private EventBus eventBus;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	
	public static SettingsFragment newInstance() {
		SettingsFragment f = new SettingsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		eventBus = EventBus.getDefault();
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		mLinearLogout = (LinearLayout) view.findViewById(R.id.linear_logout);
		mLinearCelsius = (LinearLayout) view.findViewById(R.id.linear_celsius);
		sugerencia = (TextView) view.findViewById(R.id.sugerencia);
		mLinearFahrenheit = (LinearLayout) view.findViewById(R.id.linear_fahrenheit);
		mLabCelsius = (TextView) view.findViewById(R.id.lab_celsius);
		mLabFahranheit = (TextView) view.findViewById(R.id.lab_fahrenheit);
		/**
		 * Verifica la unidad anterior que el usuario eligio
		 */
		String unity = SharedPreferencesHelper.getUnity(getActivity());
		// Restoring the saved choice goes through setButtonsMetrics, so opening this screen also
		// writes the same unit again and posts a ChangeUnity event. Any other stored value leaves
		// both buttons styled as in the layout and posts nothing.
		if(unity.equals("metric"))
			setButtonsMetrics(2);
		else if(unity.equals("english"))
			setButtonsMetrics(1);
		
		sugerencia.setOnClickListener(this);
		mLinearLogout.setOnClickListener(this);
		mLinearCelsius.setOnClickListener(this);
		mLinearFahrenheit.setOnClickListener(this);
		return view;
	}

	/**
	 * Muestra un dialogo al hacer click en logout y pregunta si esta seguro de hacer logout
	 */
	private void showDialog() {
		Resources resources = getActivity().getResources();
		String dialogLogOut = resources.getString(R.string.lab_logoutdialog);
		String logOut = resources.getString(R.string.lab_logout);
		String dialogNegative = getActivity().getResources().getString(R.string.lab_no);
		String dialogPositive = resources.getString(R.string.lab_yes);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle(logOut);
		alert.setMessage(dialogLogOut);
		// A null listener means that choosing No only dismisses the dialog.
		alert.setNegativeButton(dialogNegative, null);
		alert.setPositiveButton(dialogPositive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/**
				 * Logout facebook
				 */
				callFacebookLogout(getActivity());
				/**
				 * Borra las preferencias y manda al usuario a pantalla de login
				 */
				SharedPreferencesHelper.clearInfoUser(getActivity());
				/**
				 * Borra foto
				 */
				deletePhoto();
				// Session, preferences and photo are all cleared before the login screen is
				// launched. After that, finish and System.exit end the activity and the whole
				// process.
				IntentHelper.goToLoginActivity(getActivity());
				getActivity().finish();
				System.exit(0);
			}
		}).show();
	}
	
	public void deletePhoto(){
		String imageFileName = "profile.png";
		// getAlbumDir can return null. A File built with a null parent resolves profile.png
		// against the working directory instead.
		File storageDir = getAlbumDir();
		File image = new File(storageDir,imageFileName);
		if(image.exists()){ 
			new File(image.toURI()).delete();
		}
	}
	
	/**
	 * Returns the "Climaze" album directory only when external storage is mounted. It returns null
	 * when storage is unavailable or the directory cannot be created. mkdirs also returns false
	 * for a directory that already exists, which is why exists is checked before giving up.
	 */
	public File getAlbumDir() {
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
		}
        return storageDir;
    }

	/**
	 * Logout al usuario de facebook
	 * @param context
	 */
	public void callFacebookLogout(Context context) {
		// An open active session is closed and its token cleared. When there is no active session,
		// a new one is created, made active and closed, so any cached token is cleared as well.
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Verifica si el usuario eligio las metricas
	 * @param type
	 */
	private void setButtonsMetrics(int type) {
		Events.ChangeUnity changeUnity = new Events.ChangeUnity();
		String unity = "";
		// Type 1 gives Celsius a white background with a blue label and Fahrenheit the button
		// drawable with a white label, then stores "english". Type 2 mirrors this and stores
		// "metric". Any other value changes no view and stores an empty string.
		if(type == 1) {
			mLinearCelsius.setBackgroundColor(getResources().getColor(R.color.Blanco));
			mLinearFahrenheit.setBackgroundResource(R.drawable.but_settings_unity);
			mLabCelsius.setTextColor(getResources().getColor(R.color.Azul_But_Alerta));
			mLabFahranheit.setTextColor(getResources().getColor(R.color.Blanco));
			unity = "english";
		} else if(type == 2) {
			mLinearFahrenheit.setBackgroundColor(getResources().getColor(R.color.Blanco));
			mLinearCelsius.setBackgroundResource(R.drawable.but_settings_unity);
			mLabFahranheit.setTextColor(getResources().getColor(R.color.Azul_But_Alerta));
			mLabCelsius.setTextColor(getResources().getColor(R.color.Blanco));
			unity = "metric";
		}
		changeUnity.unity = 0;
		// The unit is saved before the event is posted, so the new string is already stored when
		// the event goes out. The event's unity field is 0 for both choices.
		SharedPreferencesHelper.setUnity(getActivity(), unity);
		eventBus.post(changeUnity);
	}
	
	@Override
	public void onClick(View item) {
		switch (item.getId()) {
		case R.id.sugerencia:
			sendemail();
			break;
			
		case R.id.linear_logout:
			showDialog();
			break;
			
		case R.id.linear_celsius:
			setButtonsMetrics(2);
			break;
						
		case R.id.linear_fahrenheit:
			setButtonsMetrics(1);
			break;
			
		default:
			break;
		}
	}
	
	private void sendemail() {
	    // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject is
	    // pre-filled.
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
	        Uri.fromParts("mailto","feedback@mail.example", null));
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sugerencia");
	    startActivity(Intent.createChooser(emailIntent, "Send email..."));	
	}
}
