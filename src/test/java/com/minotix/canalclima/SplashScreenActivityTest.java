/*
 * Checks what the launcher does after it starts, with a GPS position set by TestSupport.setFix.
 * startSplash runs the activity through Robolectric's full setup, and nextScreenAfterDelay then
 * advances the main looper by three seconds and reads the screen the launcher opened. With a
 * usable position the position is saved and the user goes on to Login, or to Home if user info is
 * already saved. GPS switched off, or a position of 0,0, shows the settings alert and opens
 * nothing.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.LoginActivity;
import com.minotix.canalclima.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

/** The launcher stores the fix and routes to login or home after its delay. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Activity startSplash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * Asserting that nothing has started before the clock moves proves the launcher waits for its
     * delay rather than navigating during setup.
     */
    private String nextScreenAfterDelay(Activity splash) {
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Moves the main looper's clock 3000 ms ahead, which runs every task posted with a delay
        // inside that span, including the launcher's own.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void withAFixStoresItAndOpensLoginWhenNobodyIsLoggedIn() {
        TestSupport.setFix(4.61, -74.08);
        Activity splash = startSplash();
        Application app = RuntimeEnvironment.getApplication();
        // The position goes to both getLocation and getMyLocation, stored as text: 4.61 is read
        // back as "4.61".
        assertEquals("4.61", SharedPreferencesHelper.getLocation(app).getLatitud());
        assertEquals("-74.08", SharedPreferencesHelper.getLocation(app).getLongitud());
        assertEquals("4.61", SharedPreferencesHelper.getMyLocation(app).getLatitud());
        assertEquals(LoginActivity.class.getName(), nextScreenAfterDelay(splash));
    }

    @Test
    public void aSavedUserOpensHome() {
        TestSupport.setFix(4.61, -74.08);
        Map<String, String> user = new HashMap<String, String>();
        user.put("UID", "7");
        user.put("username", "Ana");
        user.put("photo", "");
        user.put("points", "0");
        user.put("Status", "true");
        user.put("Facebook", "0");
        // The user map is saved before the launcher starts so that its check finds a logged-in
        // user and routes to Home.
        SharedPreferencesHelper.setInfoUser(RuntimeEnvironment.getApplication(), user);
        assertEquals(HomeActivity.class.getName(), nextScreenAfterDelay(startSplash()));
    }

    @Test
    public void gpsOffOrNoFixShowsTheSettingsAlert() {
        LocationManager lm = TestSupport.setFix(4.61, -74.08);
        // setFix has just enabled the provider and stored a last position, so turning GPS off
        // afterwards tests the provider check alone.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity splash = startSplash();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Even after the delay nothing starts: the alert replaces navigation instead of coming
        // before it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aZeroFixCountsAsNoLocation() {
        // GPS stays enabled here, so only the 0,0 values cause the alert.
        TestSupport.setFix(0, 0);
        Activity splash = startSplash();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
