/*
 * Robolectric tests that drive the account screens against the servers that
 * TestSupport.startServers brings up before every test. They cover e-mail login, Facebook login,
 * account creation and password recovery. They check the outcome through toasts, dialogs that must
 * have closed, which activity was started next, whether the screen finished, and the user map that
 * SharedPreferencesHelper stores. The system property "stub.down" makes a named service fail, and
 * it is cleared in a finally block so that later tests see working servers again.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.Session;
import com.minotix.canalclima.activities.CreateAccountActivity;
import com.minotix.canalclima.activities.ForgotPasswordActivity;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Log in by e-mail or Facebook, create an account, recover the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Used to resolve string resources for toast text and to read the stored user preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        TestSupport.startServers();
    }

    /** Follows the screen the activity started to a new activity of that class. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent. The new activity is built from that same
        // intent, so any extras the previous screen set reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String email(String name) {
        // The nanoTime suffix makes every address new, because sign-up rejects an e-mail that is
        // already taken, as the last test shows.
        return name + System.nanoTime() + "@mail.example";
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void waitForToast(int text) {
        // Polls until the latest toast has this text, then resets the toasts so that a later wait
        // cannot match this same toast again.
        String expected = app.getString(text);
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static void assertDialogClosed() {
        // The latest dialog is the one opened by the request that just ended; after a failure it
        // must not stay on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void loginAndWaitForHome(Activity login) {
        // peek does not consume the intent, so the next line still reads the same intent. Login
        // must also finish itself so that going back does not return to it.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailLoginSavesTheUserAndOpensHome() {
        String email = email("ana");
        TestSupport.signUp("Ana", email, "secret1");
        Activity login = TestSupport.startLogin();
        // The spaces around the e-mail check that padding does not stop the login.
        type(login, R.id.txt_email, " " + email + " ");
        type(login, R.id.txt_password, "secret1");
        // the keyboard's action key on the password field: the field's own action where it has a label
        EditText password = (EditText) login.findViewById(R.id.txt_password);
        EditorInfo keyboard = new EditorInfo();
        password.onCreateInputConnection(keyboard);
        // IME_MASK_ACTION keeps only the action bits of imeOptions and drops the flags, so the
        // field's plain action such as Done is sent.
        password.onEditorAction(keyboard.actionLabel != null ? keyboard.actionId
                : keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        loginAndWaitForHome(login);
        // After a second more of main-loop time, no second activity may start, so Home is opened
        // only once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(login).getNextStartedActivity());
        Map<String, String> user = SharedPreferencesHelper.getInfoUser(app);
        // An e-mail account is stored with a numeric UID, an empty photo, "0" points and facebook
        // "0"; all values are strings, including Status "true".
        assertTrue(user.get("UID").matches("\\d+"));
        assertEquals("Ana", user.get("username"));
        assertEquals("", user.get("photo"));
        assertEquals("0", user.get("points"));
        assertEquals("true", user.get("Status"));
        assertEquals("0", user.get("facebook"));
    }

    /** The Login screen with a new account's e-mail (password secret1) and the given password typed in. */
    private static Activity typedLogin(String name, String password) {
        // The lowercased name goes into the e-mail, while the display name keeps its case.
        String email = email(name.toLowerCase());
        TestSupport.signUp(name, email, "secret1");
        Activity login = TestSupport.startLogin();
        type(login, R.id.txt_email, email);
        type(login, R.id.txt_password, password);
        return login;
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        // The account was created with secret1, so secret2 is a wrong password.
        Activity login = typedLogin("Bea", "secret2");
        login.findViewById(R.id.but_login).performClick();
        waitForToast(R.string.lab_error_login);
        assertDialogClosed();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Status stays "false", so the failed attempt did not mark the user as logged in.
        assertEquals("false", SharedPreferencesHelper.getInfoUser(app).get("Status"));
    }

    @Test
    public void facebookLoginSignsUpWithTheGraphPictureAndOpensHome() {
        String email = email("fb");
        // A fresh Facebook id per run keeps the user's profile and picture path apart from those
        // of earlier runs.
        String id = String.valueOf(System.nanoTime());
        Map<String, Object> me = new HashMap<String, Object>();
        me.put("id", id);
        me.put("name", "Caro Diaz");
        me.put("email", email);
        // This map is the profile the Facebook login reads; here it includes id, name and e-mail.
        Session.setSignedInUser(me);
        Activity login = TestSupport.startLogin();
        login.findViewById(R.id.btn_loginFacebook).performClick();
        loginAndWaitForHome(login);
        Map<String, String> user = SharedPreferencesHelper.getInfoUser(app);
        assertEquals("Caro Diaz", user.get("username"));
        assertEquals("https://graph.facebook.com/" + id + "/picture?type=large", user.get("photo"));
        // A Facebook account is flagged with facebook "1", unlike an e-mail account's "0".
        assertEquals("1", user.get("facebook"));
        assertEquals("true", user.get("Status"));
        // the service stored the picture URL the app sent in its path form, and the e-mail
        String profile = TestSupport.get("perfil/" + user.get("UID"));
        assertTrue(profile, profile.contains("http://graph.facebook.com/" + id + "/picture?type=large"));
        // The test expects the service to accept this e-mail with the MD5 of "0" as the password
        // hash and to answer with the same UID in "respuesta".
        assertTrue(TestSupport.get("login/" + email + "/" + Util.md5("0") + "/4.61/-74.08/")
                .contains("\"respuesta\":\"" + user.get("UID") + "\""));
    }

    @Test
    public void aFacebookUserWithoutEmailGetsTheToastAndTheSessionIsCleared() {
        // This profile has no e-mail, which the login must reject.
        Map<String, Object> me = new HashMap<String, Object>();
        me.put("id", "42");
        me.put("name", "Dani");
        Session.setSignedInUser(me);
        Activity login = TestSupport.startLogin();
        login.findViewById(R.id.btn_loginFacebook).performClick();
        TestSupport.waitFor(() -> "Error de login".equals(ShadowToast.getTextOfLatestToast()));
        assertDialogClosed();
        // The Facebook session must end up closed, so the next tap starts a new login.
        assertTrue(Session.getActiveSession().isClosed());
        assertFalse(Session.getActiveSession().isOpened());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("false", SharedPreferencesHelper.getInfoUser(app).get("Status"));
    }

    @Test
    public void aFailedFacebookMeRequestGetsTheToastAndHidesTheDialog() {
        // Only an id is signed in; the sign-out posted below makes the "me" request fail.
        Session.setSignedInUser(Collections.<String, Object>singletonMap("id", "43"));
        Activity login = TestSupport.startLogin();
        login.findViewById(R.id.btn_loginFacebook).performClick();
        // the account is signed out after the session opens and before the "me" request answers
        new Handler(Looper.getMainLooper()).post(() -> Session.setSignedInUser(null));
        TestSupport.waitFor(() -> "Error de login".equals(ShadowToast.getTextOfLatestToast()));
        assertDialogClosed();
    }

    @Test
    public void createAccountStoresTheUserAndItsLoginWorks() {
        String email = email("eva");
        Activity login = TestSupport.startLogin();
        login.findViewById(R.id.but_create).performClick();
        Activity create = next(login, CreateAccountActivity.class);
        // The login screen stays alive underneath and is reused after Create Account finishes.
        type(create, R.id.txt_username, "Eva");
        type(create, R.id.txt_email, email);
        type(create, R.id.txt_password, "secret3");
        create.findViewById(R.id.but_create).performClick();
        waitForToast(R.string.lab_new_account);
        // A successful sign-up closes its own screen, and the new credentials then log in on the
        // login screen.
        assertTrue(create.isFinishing());

        type(login, R.id.txt_email, email);
        type(login, R.id.txt_password, "secret3");
        login.findViewById(R.id.but_login).performClick();
        loginAndWaitForHome(login);
        assertEquals("Eva", SharedPreferencesHelper.getInfoUser(app).get("username"));
    }

    @Test
    public void whenTheServiceFailsLoginsAndSignUpCloseTheirDialogs() {
        Activity login = typedLogin("Hugo", "secret1");
        // the login answers; the profile request after it fails
        System.setProperty("stub.down", "perfil");
        // try/finally makes sure "stub.down" is cleared even when an assertion fails.
        try {
            login.findViewById(R.id.but_login).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // The profile failure must not open Home even though the login itself answered.
            assertNull(shadowOf(login).getNextStartedActivity());

            // From here the "app" service fails, which covers the Facebook and sign-up requests.
            System.setProperty("stub.down", "app");
            Map<String, Object> me = new HashMap<String, Object>();
            me.put("id", "43");
            me.put("name", "Ines");
            me.put("email", email("ines"));
            Session.setSignedInUser(me);
            // Counting the dialogs before the click lets the wait expect exactly two new ones.
            int shown = ShadowDialog.getShownDialogs().size();
            login.findViewById(R.id.btn_loginFacebook).performClick();
            // the screen's own progress dialog, then the request's: neither stays
            TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 2
                    && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

            login.findViewById(R.id.but_create).performClick();
            Activity create = next(login, CreateAccountActivity.class);
            type(create, R.id.txt_username, "Hugo2");
            type(create, R.id.txt_email, email("hugo2"));
            type(create, R.id.txt_password, "secret2");
            create.findViewById(R.id.but_create).performClick();
            // The failed sign-up shows the account error and keeps the form open for another try.
            waitForToast(R.string.lab_error_cuenta);
            assertDialogClosed();
            assertFalse(create.isFinishing());
        } finally {
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void recoverPasswordOfAKnownEmailClosesTheScreen() {
        String email = email("flor");
        TestSupport.signUp("Flor", email, "secret1");
        Activity login = TestSupport.startLogin();
        login.findViewById(R.id.lab_forgot).performClick();
        Activity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.txt_email, email);
        forgot.findViewById(R.id.but_recovery).performClick();
        waitForToast(R.string.lab_new_pass);
        // Recovery of a registered e-mail shows the new-password toast and closes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aTakenEmailOrAnUnknownRecoveryEmailShowsTheErrorAndStays() {
        String email = email("gil");
        // Registering this e-mail first makes the sign-up below hit an address that is already
        // taken.
        TestSupport.signUp("Gil", email, "secret1");
        Activity login = TestSupport.startLogin();
        login.findViewById(R.id.but_create).performClick();
        Activity create = next(login, CreateAccountActivity.class);
        type(create, R.id.txt_username, "Gil2");
        type(create, R.id.txt_email, email);
        type(create, R.id.txt_password, "other");
        create.findViewById(R.id.but_create).performClick();
        waitForToast(R.string.lab_error_cuenta);
        assertDialogClosed();
        assertFalse(create.isFinishing());

        login.findViewById(R.id.lab_forgot).performClick();
        Activity forgot = next(login, ForgotPasswordActivity.class);
        // A fresh address is never registered, so recovery must fail and the screen must stay
        // open.
        type(forgot, R.id.txt_email, email("nobody"));
        forgot.findViewById(R.id.but_recovery).performClick();
        waitForToast(R.string.lab_error_email);
        assertFalse(forgot.isFinishing());
    }
}
