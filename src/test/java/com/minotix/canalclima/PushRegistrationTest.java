/*
 * Tests that the app stores a push registration id with its app version in the RequestCanalClima
 * preferences, and reports it once with registrarPush. The login screen registers the device, the
 * login itself leaves the push flag at "0", and Home changes it to "1". A stored id tagged with an
 * older app version is replaced at login.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.util.SharedPreferencesHelperPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The push registration id is stored with the app version and sent once with registrarPush. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Read directly, so the test sees the id and version exactly as the app stored them.
     */
    private final SharedPreferences gcm = RuntimeEnvironment.getApplication()
            .getSharedPreferences("RequestCanalClima", 0);

    @Before
    public void servers() {
        TestSupport.startServers();
    }

    private void waitForRegistration(String notThis) {
        // The unwanted id doubles as the default, so a missing key counts as not yet registered.
        TestSupport.waitFor(() -> !gcm.getString("registration_id", notThis).equals(notThis));
        assertTrue(gcm.getString("registration_id", "").startsWith("YOUR_GCM_SENDER_ID:"));
        // The new id must carry app version 1; the other test seeds 0 to force a new registration.
        assertEquals(1, gcm.getInt("appVersion", 0));
    }

    private String push() {
        return SharedPreferencesHelperPush.getInfoAlert(RuntimeEnvironment.getApplication()).get("push");
    }

    @Test
    public void loginRegistersTheDeviceAndHomeSendsRegistrarPushOnce() {
        String email = "push" + System.nanoTime() + "@mail.example";
        TestSupport.signUp("Pia", email, "secret1");
        Activity login = TestSupport.startLogin();
        // Registration finishes before the login is sent.
        waitForRegistration("");
        ((EditText) login.findViewById(R.id.txt_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_password)).setText("secret1");
        login.findViewById(R.id.but_login).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        // The flag is still "0" after login, so Home alone sends registrarPush.
        assertEquals("0", push());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        TestSupport.waitFor(() -> "1".equals(push()));
    }

    @Test
    public void anIdStoredByAnotherAppVersionIsReplaced() {
        // Seeds an id under app version 0, so login must fetch a new one.
        gcm.edit().putString("registration_id", "old-id").putInt("appVersion", 0).commit();
        TestSupport.startLogin();
        waitForRegistration("old-id");
    }
}
