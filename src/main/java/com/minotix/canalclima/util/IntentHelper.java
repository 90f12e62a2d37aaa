/*
 * Starts the app's screens from a calling Activity. Each goTo method names one target Activity
 * class and forwards to launchIntent, passing a Bundle of extras where it takes one. All
 * launchIntent overloads funnel into the four-argument form. That form builds an explicit Intent,
 * applies flags and extras when given, and calls startActivity on the caller. No result is
 * requested, because startActivityForResult is not used.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minotix.canalclima.activities.ConfiguracionesActivity;
import com.minotix.canalclima.activities.CreateAccountActivity;
import com.minotix.canalclima.activities.CreateAlertPhotoActivity;
import com.minotix.canalclima.activities.CreateAlertWithOutPhotoActivity;
import com.minotix.canalclima.activities.DetailAlertActivity;
import com.minotix.canalclima.activities.DetailClimateActivity;
import com.minotix.canalclima.activities.ForgotPasswordActivity;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.ListMapAlertActivity;
import com.minotix.canalclima.activities.LoginActivity;
import com.minotix.canalclima.activities.ModifyProfileActivity;
import com.minotix.canalclima.activities.ProfileFriendActivity;
import com.minotix.canalclima.activities.RendemPointActivity;
import com.minotix.canalclima.activities.ReportAlertActivity;
import com.minotix.canalclima.activities.SearchCityActivity;
import com.minotix.canalclima.activities.SeeTipsActivity;

public class IntentHelper {
	
	/**
	 * Opens the login screen with default flags and no extras; the calling activity is not
	 * finished here.
	 */
	public static void goToLoginActivity(Activity activity) {
		launchIntent(activity, LoginActivity.class);
	}
	
	public static void goToCreateAccountActivity(Activity activity) {
		launchIntent(activity, CreateAccountActivity.class);
	}
	
	public static void goToForgotPasswordActivity(Activity activity) {
		launchIntent(activity, ForgotPasswordActivity.class);
	}
	
	public static void goToHomeActivity(Activity activity) {
		launchIntent(activity, HomeActivity.class);
	}
	
	public static void goToSearchCityActivity(Activity activity) {
		launchIntent(activity, SearchCityActivity.class);
	}
	
	public static void goToDetailAlert(Activity activity) {
		launchIntent(activity, DetailAlertActivity.class);
	}
	
	public static void goToModifyProfileActivity(Activity activity) {
		launchIntent(activity, ModifyProfileActivity.class);
	}
	
	public static void goToRendemPointsActivity(Activity activity) {
		launchIntent(activity, RendemPointActivity.class);
	}
	
	public static void goToConfiguracionesActivity(Activity activity) {
		launchIntent(activity, ConfiguracionesActivity.class);
	}
	
	
	
	/**
	 * Passes -1 as the flags, so the intent keeps its default flags and only the extras are
	 * attached.
	 */
	public static void goToSeeTipsActivity(Activity activity,  Bundle extras) {
		launchIntent(activity, SeeTipsActivity.class, -1, extras);
	}
	
	/**
	 * The caller's Bundle reaches the target through the intent extras; a null Bundle simply means
	 * none are attached.
	 */
	public static void goToCreateAlertWithOutActivity(Activity activity, Bundle extras) {
		launchIntent(activity, CreateAlertWithOutPhotoActivity.class, -1, extras);
	}
	
	public static void goToCreateAlertActivity(Activity activity, Bundle extras) {
		launchIntent(activity, CreateAlertPhotoActivity.class, -1, extras);
	}
	
	public static void goToDetailClimateActivity(Activity activity) {
		launchIntent(activity, DetailClimateActivity.class);
	}
	
	public static void goToReportAlertActivity(Activity activity, Bundle extras){
		launchIntent(activity, ReportAlertActivity.class, -1, extras);
	}
	
	
	
	public static void goToProfileFriendActivity(Activity activity, Bundle extras) {
		launchIntent(activity, ProfileFriendActivity.class, -1, extras);
	}
	
	public static void goToListMapAlertActivity(Activity activity){
		launchIntent(activity, ListMapAlertActivity.class);
	}
	
	/**
	 * Convenience form with no flags and no extras.
	 */
	public static  <T> void launchIntent(Activity activity, Class<T> className) {	
		launchIntent(activity, className, -1, null);
	}
	
	/**
	 * Form for callers that need launch flags, e.g. Intent.FLAG_ACTIVITY_CLEAR_TOP; any negative
	 * value means no flags.
	 */
	public static  <T> void launchIntent(Activity activity, Class<T> className, int flags) {	
		launchIntent(activity, className, flags, null);
	}
	
	/**
	 * The type parameter only types the Class argument, which reaches the Intent constructor
	 * unchanged. The Activity serves both as the Intent's Context and as the starter, so it must
	 * be a live activity.
	 */
	public static  <T> void launchIntent(Activity activity, Class<T> className, int flags,  Bundle extras) {
		
		Intent intent = new Intent(activity, className);
		
		// A negative value, such as the -1 the wrappers pass, skips setFlags. Zero or above
		// replaces the intent's flags, so 0 leaves it with none.
		if (flags >= 0) {
			intent.setFlags(flags);
		}
		
		// A null Bundle is skipped; otherwise all of its entries are copied into the intent's
		// extras.
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		// If no declared activity matches the class, startActivity throws
		// ActivityNotFoundException back to the caller.
		activity.startActivity(intent);
		
	}

}
