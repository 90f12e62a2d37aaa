/*
 * Drives the alert-creation screens end to end under Robolectric, from a freshly signed-up user's
 * Home or the alternative start screen through type, subtype, intensity, color, emoticon and
 * comment choices to publishing and sharing. The home helper must run first in every test, because
 * it stores the location fix, starts the test servers and logs a user in. After publishing, each
 * test reads the server's alert lists back through the app's own ServicesUrl and checks the fields
 * that were sent. Screens are built from the exact Intent the previous screen started, so any
 * extras it carries reach them unchanged.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minotix.canalclima.activities.CreateAlertPhotoActivity;
import com.minotix.canalclima.activities.CreateAlertWithOutPhotoActivity;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.InicioClimazeActivity;
import com.minotix.canalclima.activities.LoginActivity;
import com.minotix.canalclima.fragments.CreateAlertFragment;
import com.minotix.canalclima.util.ServicesUrl;
import com.minotix.canalclima.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Creating an alert with and without a photo. */
@RunWith(RobolectricTestRunner.class)
public class CreateAlertJobsTest {

    /** The app started at its launcher (which stores the fix and opens Login), a new user logged in, Home as the
     *  login opens it. */
    private Activity home(String name) {
        // The fix is set before the launcher runs, because the launcher stores it for the later
        // screens to read.
        TestSupport.setFix(4.61, -74.08);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper three seconds so the launcher's delayed work runs and it can
        // start Login.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Servers start only after the launcher check, so sign-up and login below have something
        // to answer them.
        TestSupport.startServers();
        // nanoTime makes each e-mail unique, so repeated runs or several tests never sign up the
        // same address twice.
        String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
        TestSupport.signUp(name, email, "secret1");
        // logIn hands back the Intent that login would use to open Home, and Home is built from
        // it.
        Activity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn(email, "secret1")).setup().get();
        TestSupport.waitFor(() -> home.findViewById(R.id.but_create_alert) != null);
        return home;
    }

    /** The screen the activity asked for, started with the Intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // peek waits without consuming, then get consumes, so a later call sees only the activity
        // started after this one.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the type menu the screen opens once listarTipos answers. */
    private static void waitForTypes(Activity a) {
        // The menu must be visible and hold more than one row before tapRow can find the type it
        // is asked for.
        TestSupport.waitFor(() -> a.findViewById(R.id.list_menu_custom) != null
                && a.findViewById(R.id.list_menu_custom).isShown()
                && ((AdapterView<?>) a.findViewById(R.id.list_menu_custom)).getChildCount() > 1);
    }

    /** Taps the row whose label shows the text (the first row for null). */
    private static void tapRow(Activity a, int list, int label, String text) {
        // Only rows currently built as children are searched, so a label scrolled out of view is
        // not found and the method throws.
        AdapterView<?> view = (AdapterView<?>) a.findViewById(list);
        TestSupport.waitFor(() -> view.isShown() && view.getChildCount() > 0);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // With a null text the label id is never read, which is why the grid call can pass 0
            // for it.
            TextView lab = text == null ? null : (TextView) row.findViewById(label);
            if (text == null || (lab != null && text.equals(lab.getText().toString()))) {
                // Child index and adapter position differ once the list scrolls; for example,
                // first visible position 2 and child 1 give position 3.
                int pos = view.getFirstVisiblePosition() + i;
                view.performItemClick(row, pos, view.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the comment box, fills it and fires the Done action, which is what commits the text to
     * the label.
     */
    private static void comment(Activity a, String text) {
        a.findViewById(R.id.img_comment).performClick();
        EditText box = (EditText) a.findViewById(R.id.txt_comment);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The app's own service URL, asked of the stand-in server; answers its result_object. */
    private static JSONArray ask(String url) throws Exception {
        // Keeps only the path after "/servicio/", which is 10 characters long; for example
        // "/servicio/listaMisAlertas/u/en/0" becomes "listaMisAlertas/u/en/0".
        return new JSONObject(TestSupport.get(url.substring(url.indexOf("/servicio/") + 10))).getJSONArray("result_object");
    }

    /** The screen's progress dialog goes away and the error toast shows. */
    private static void failsVisibly() {
        // The dialog is captured first so that the wait follows that same dialog even if another
        // one opens later.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first alert in array order whose uid matches, and throws with the whole array in
     * the message when none does.
     */
    private static JSONObject newest(JSONArray alerts, String uid) throws Exception {
        for (int i = 0; i < alerts.length(); i++) {
            if (alerts.getJSONObject(i).getString("uid").equals(uid)) {
                return alerts.getJSONObject(i);
            }
        }
        throw new AssertionError("no alert of " + uid + " in " + alerts);
    }

    @Test
    public void withAPhotoPublishesAnAlertThatTheMapAndListsThenShow() throws Exception {
        Activity home = home("Creator");
        home.findViewById(R.id.but_create_alert).performClick();
        CreateAlertPhotoActivity create = next(home, CreateAlertPhotoActivity.class);
        waitForTypes(create);

        // Publishing before any type is chosen only raises the type-and-subtype toast; the screen
        // stays open.
        create.findViewById(R.id.linear_publish).performClick();
        assertEquals(create.getString(R.string.lab_tipo_subtipo), ShadowToast.getTextOfLatestToast());

        // Taking the first photo swaps the camera frame for the captured picture.
        create.findViewById(R.id.img_take_photo_first).performClick();
        TestSupport.waitFor(() -> create.findViewById(R.id.img_photo).isShown());
        assertFalse(create.findViewById(R.id.frame_camera).isShown());

        // Picking a type closes the sliding menu and shows that type's subtypes.
        tapRow(create, R.id.list_menu_custom, R.id.lab_item, "Rain");
        assertFalse(create.getSlidingMenu().isMenuShowing());
        tapRow(create, R.id.list_alert_type, R.id.lab_alert_type, "Heavy rain");
        assertTrue(create.findViewById(R.id.seekBar_intensity).isShown());
        ((SeekBar) create.findViewById(R.id.seekBar_intensity)).setProgress(80);
        create.findViewById(R.id.img_accept_intensity).performClick();
        assertEquals("Heavy rain - Intensidad Fuerte", text(create, R.id.lab_alert));
        assertEquals("Bogotá", text(create, R.id.lab_city));

        // Blue is chosen in the color panel; the assertion compares the label's text color with
        // the color_azul resource.
        create.findViewById(R.id.img_settings).performClick();
        create.findViewById(R.id.color_blue).performClick();
        create.findViewById(R.id.img_accept_color).performClick();
        assertEquals(create.getResources().getColor(R.color.color_azul),
                ((TextView) create.findViewById(R.id.lab_alert)).getCurrentTextColor());
        // The first cell of the emoticon grid is chosen, then accepted, so the emoticon image
        // becomes visible.
        create.findViewById(R.id.img_but_emoticon).performClick();
        tapRow(create, R.id.grid_emoticon, 0, null);
        create.findViewById(R.id.img_accept_emoticon).performClick();
        assertTrue(create.findViewById(R.id.img_emoticon).isShown());
        comment(create, "Streets flooded");
        assertEquals("Streets flooded", text(create, R.id.lab_comment));

        // Publishing finishes the screen and swaps the menu button for the share button.
        create.findViewById(R.id.linear_publish).performClick();
        TestSupport.waitFor(create::isFinishing);
        assertFalse(create.findViewById(R.id.img_menu).isShown());
        assertTrue(create.findViewById(R.id.img_share).isShown());
        // a share target that answers OK with no data leaves the screen as it is
        create.findViewById(R.id.img_share).performClick();
        // The share result is answered with RESULT_OK and no data, and the test continues on the
        // same screen.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        String uid = Util.getUid(home);
        ServicesUrl services = new ServicesUrl(home);
        // The map list must hold this user's alert, and both of its picture URLs must download as
        // JPEG data.
        JSONObject onMap = newest(ask(services.getUrlAlertsMap()), uid);
        for (String picture : new String[] {"imagenAlerta", "imagenLimpia"}) {
            byte[] jpeg = new URL(onMap.getString(picture)).openStream().readAllBytes();
            // 0xFF 0xD8 is the JPEG start-of-image marker, so each download has to be a real JPEG
            // and not an error page.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        // Rain maps to type 1 and Heavy rain to subtype 102; the city, country and latitude come
        // from the stored fix.
        assertEquals(1, onMap.getInt("id_tipo"));
        assertEquals("102", onMap.getString("id_subtipo"));
        assertEquals("3", onMap.getString("intensidad"));
        assertEquals("4.61", onMap.getString("latitud"));
        assertEquals("Bogotá", onMap.getString("ciudad"));
        assertEquals("CO", onMap.getString("codpais"));
        // The same alert id must also appear in the user's own list and in the user's timeline.
        assertEquals(onMap.getString("id"), newest(ask(services.getUrlMisAlerts(0)), uid).getString("id"));
        assertEquals(onMap.getString("id"), newest(ask(services.getUrlMisAlertsTimeLine(uid)), uid).getString("id"));
    }

    @Test
    public void withoutAPhotoFromTheChoiceDialogPublishesAndShares() throws Exception {
        Activity home = home("Plain");
        // The alternative start screen is built after Home so that it runs with the logged-in
        // user.
        Activity start = Robolectric.buildActivity(InicioClimazeActivity.class).setup().get();
        TestSupport.waitFor(() -> start.findViewById(R.id.but_create_alert) != null);
        start.findViewById(R.id.but_create_alert).performClick();
        // The create button opens a choice dialog; "without photo" closes it and starts the
        // no-photo screen.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btn_without_photo).performClick();
        assertFalse(choice.isShowing());
        CreateAlertWithOutPhotoActivity create = next(start, CreateAlertWithOutPhotoActivity.class);
        waitForTypes(create);

        tapRow(create, R.id.list_menu_custom, R.id.lab_item, "Wind");
        tapRow(create, R.id.list_alert_type, R.id.lab_alert_type, "Gale");
        ((SeekBar) create.findViewById(R.id.seekBar_intensity)).setProgress(50);
        create.findViewById(R.id.img_accept_intensity).performClick();
        // Progress 50 is accepted as moderate; this screen sends the word "Moderada", not a
        // number, as the intensity.
        assertEquals("Gale - Intensidad Moderada", text(create, R.id.lab_alert));
        comment(create, "Felt downtown");
        assertEquals("Felt downtown", text(create, R.id.lab_comment));

        // Publishing hides the menu button at once, before the share step.
        create.findViewById(R.id.linear_publish).performClick();
        assertFalse(create.findViewById(R.id.img_menu).isShown());
        create.findViewById(R.id.img_share).performClick();
        // Sharing starts a chooser whose inner Intent is an ACTION_SEND of alerta.jpg, with a
        // subject built from lab_alert_of and the subtype name.
        Intent chooser = shadowOf(create).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("alerta.jpg"));
        assertEquals(create.getString(R.string.lab_alert_of) + " Gale Climaze", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // On this screen the finish comes after sharing, so the wait is placed here.
        TestSupport.waitFor(create::isFinishing);

        String uid = Util.getUid(home);
        JSONObject mine = newest(ask(new ServicesUrl(home).getUrlMisAlerts(0)), uid);
        // Wind maps to type 2 and Gale to subtype 202.
        assertEquals(2, mine.getInt("id_tipo"));
        assertEquals("202", mine.getString("id_subtipo"));
        assertEquals("Moderada", mine.getString("intensidad"));
        assertEquals("CO", mine.getString("codpais"));
    }

    @Test
    public void photoScreenTakesAGalleryPictureATypeWithoutSubtypesAndAsksBeforeLeaving() throws Exception {
        home("Gallery");
        Activity start = Robolectric.buildActivity(InicioClimazeActivity.class).setup().get();
        TestSupport.waitFor(() -> start.findViewById(R.id.but_create_alert) != null);
        start.findViewById(R.id.but_create_alert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_with_photo).performClick();
        TestSupport.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent opened = shadowOf(start).peekNextStartedActivity();
        // The choice dialog marks the photo screen with a true "photo" extra; peek leaves the
        // Intent for next to consume.
        assertTrue(opened.getBooleanExtra("photo", false));
        CreateAlertPhotoActivity create = next(start, CreateAlertPhotoActivity.class);
        waitForTypes(create);

        // Nothing started yet: back closes at once.
        create.findViewById(R.id.lab_back).performClick();
        assertTrue(create.isFinishing());
        // A fresh screen is built from the same Intent, so it gets the same "photo" extra.
        CreateAlertPhotoActivity again = Robolectric.buildActivity(CreateAlertPhotoActivity.class, opened).setup().get();
        waitForTypes(again);

        // The gallery button starts a chooser for result that wraps an ACTION_PICK.
        again.findViewById(R.id.img_take_gallery_first).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A 300x200 JPEG is written to the cache so the picked Uri points at a file that really
        // decodes.
        File picture = new File(again.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the file Uri as RESULT_OK loads the picture, hides the camera and shows the
        // comment button.
        shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> again.findViewById(R.id.img_photo).isShown());
        assertNotNull(((ImageView) again.findViewById(R.id.img_photo)).getDrawable());
        assertFalse(again.findViewById(R.id.frame_camera).isShown());
        assertTrue(again.findViewById(R.id.img_comment).isShown());

        // Earthquakes has no subtypes, so the subtype list stays hidden, the label shows the type
        // alone, and the slider opens at once.
        tapRow(again, R.id.list_menu_custom, R.id.lab_item, "Earthquakes");
        assertFalse(again.findViewById(R.id.list_alert_type).isShown());
        assertEquals("Earthquakes", text(again, R.id.lab_alert));
        assertTrue(again.findViewById(R.id.seekBar_intensity).isShown());
        // Cancelling the slider hides it and leaves the label as the bare type name.
        again.findViewById(R.id.img_cancel_intensity).performClick();
        assertFalse(again.findViewById(R.id.seekBar_intensity).isShown());
        assertEquals("Earthquakes", text(again, R.id.lab_alert));

        // A picture from the camera starts the alert: back now asks, "no" stays, "yes" closes.
        again.findViewById(R.id.img_take_photo).performClick();
        assertTrue(again.findViewById(R.id.frame_camera).isShown());
        // Idling lets the camera fragment reattach before its capture button is pressed.
        ShadowLooper.idleMainLooper(); // the camera fragment is attached again and reopens the camera
        again.findViewById(R.id.img_take_photo_first).performClick();
        TestSupport.waitFor(() -> again.findViewById(R.id.img_photo).isShown());
        // A photo makes the alert started, so back now opens the close-alert dialog instead of
        // finishing.
        again.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.lab_dialog_close_alert_title), shadowOf(ask).getTitle().toString());
        // The negative button dismisses the dialog and leaves the screen open; the looper is idled
        // so any pending finish would already show.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        // The positive button on a second back press finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutPhotoATypeWithSubtypesNeedsOneAndEmptyOrCancelledPartsStayOff() {
        home("Rules");
        Activity start = Robolectric.buildActivity(InicioClimazeActivity.class).setup().get();
        TestSupport.waitFor(() -> start.findViewById(R.id.but_create_alert) != null);
        start.findViewById(R.id.but_create_alert).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Cancel in the choice dialog closes it without starting any screen.
        choice.findViewById(R.id.btn_cancel).performClick();
        assertFalse(choice.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        start.findViewById(R.id.but_create_alert).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_without_photo).performClick();
        CreateAlertWithOutPhotoActivity create = next(start, CreateAlertWithOutPhotoActivity.class);
        waitForTypes(create);

        // Rain has subtypes, so its subtype list opens, and publishing without one only raises the
        // toast.
        tapRow(create, R.id.list_menu_custom, R.id.lab_item, "Rain");
        TestSupport.waitFor(() -> create.findViewById(R.id.list_alert_type).isShown());
        // Clearing earlier toasts makes sure the toast checked below comes from this publish.
        ShadowToast.reset();
        create.findViewById(R.id.linear_publish).performClick();
        assertEquals(create.getString(R.string.lab_tipo_subtipo), ShadowToast.getTextOfLatestToast());
        assertTrue(create.findViewById(R.id.img_menu).isShown());

        // Drizzle opens no intensity slider, and the label shows the subtype name alone.
        tapRow(create, R.id.list_alert_type, R.id.lab_alert_type, "Drizzle");
        assertFalse(create.findViewById(R.id.seekBar_intensity).isShown());
        assertEquals("Drizzle", text(create, R.id.lab_alert));
        // A comment of only spaces is not shown; the comment button stays available.
        comment(create, "   ");
        assertFalse(create.findViewById(R.id.lab_comment).isShown());
        assertTrue(create.findViewById(R.id.img_comment).isShown());

        // Cancelling the emoticon after picking a cell hides it again, and publishing is still
        // offered.
        create.findViewById(R.id.img_but_emoticon).performClick();
        tapRow(create, R.id.grid_emoticon, 0, null);
        assertTrue(create.findViewById(R.id.img_emoticon).isShown());
        create.findViewById(R.id.img_cancel_emoticon).performClick();
        assertFalse(create.findViewById(R.id.img_emoticon).isShown());
        assertTrue(create.findViewById(R.id.linear_publish).isShown());
    }

    @Test
    public void theAppServiceDownHidesTheProgressOfTheTypeAndSubtypeLists() {
        home("Offline");
        // This screen is built while the app service is up, so its type menu loads before the
        // outage starts.
        CreateAlertWithOutPhotoActivity plain = Robolectric.buildActivity(CreateAlertWithOutPhotoActivity.class).setup().get();
        waitForTypes(plain);
        // With stub.down set to "app", the next three type or subtype requests are each expected
        // to end in the error toast; finally clears it whatever happens.
        System.setProperty("stub.down", "app");
        try {
            // Tapping a type asks for its subtypes, which now fails.
            tapRow(plain, R.id.list_menu_custom, R.id.lab_item, "Rain");
            failsVisibly();
            ShadowToast.reset();
            // A newly built no-photo screen fails on its first type request, and so does a newly
            // built photo screen below.
            Robolectric.buildActivity(CreateAlertWithOutPhotoActivity.class).setup();
            failsVisibly();
            ShadowToast.reset();
            Robolectric.buildActivity(CreateAlertPhotoActivity.class).setup();
            failsVisibly();
        } finally {
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void withoutPhotoACancelledOrStaleIntensityIsNotSent() throws Exception {
        String uid = Util.getUid(home("Calm"));
        // The first pass cancels the slider; the second accepts strong intensity and then switches
        // to Drizzle, which has no slider. Both must send "0".
        for (boolean cancel : new boolean[] {true, false}) {
            CreateAlertWithOutPhotoActivity create = Robolectric.buildActivity(CreateAlertWithOutPhotoActivity.class).setup().get();
            waitForTypes(create);
            tapRow(create, R.id.list_menu_custom, R.id.lab_item, "Rain");
            tapRow(create, R.id.list_alert_type, R.id.lab_alert_type, "Heavy rain");
            ((SeekBar) create.findViewById(R.id.seekBar_intensity)).setProgress(80);
            create.findViewById(cancel ? R.id.img_cancel_intensity : R.id.img_accept_intensity).performClick();
            if (!cancel) {
                // The sliding menu closed when the first type was picked, so it is toggled open
                // again before Rain is picked a second time.
                create.getSlidingMenu().toggle();
                tapRow(create, R.id.list_menu_custom, R.id.lab_item, "Rain");
                tapRow(create, R.id.list_alert_type, R.id.lab_alert_type, "Drizzle");
            }
            create.findViewById(R.id.linear_publish).performClick();
            TestSupport.waitFor(create::isFinishing);
            // Each pass publishes a new alert, and the lookup by uid reads that alert's intensity.
            assertEquals("0", newest(ask(new ServicesUrl(create).getUrlMisAlerts(0)), uid).getString("intensidad"));
        }
    }

    @Test
    public void theOlderCreateAlertFragmentUploadsTheSliderIntensityAtTheFix() throws Exception {
        // The fix is set so that the latitude the fragment sends can be checked below.
        TestSupport.setFix(5.07, -75.52);
        String uid = TestSupport.newLoggedInUser("Older");
        // A plain activity hosts the fragment, and it carries the "photo" extra set to false.
        Activity host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("photo", false)).setup().get();
        CreateAlertFragment older = CreateAlertFragment.newInstance();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        ((SeekBar) host.findViewById(R.id.seekBar1)).setProgress(80);
        host.findViewById(R.id.img_accept_intensity).performClick();
        // A small JPEG in the cache stands as the picture that initPostImage uploads.
        File picture = new File(host.getCacheDir(), "older.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ReflectionHelpers.setField(older, "mType", "1"); // the fragment has no type menu of its own
        older.initPostImage(picture.getPath());
        // The upload is complete once the fragment shows its "Subio" toast.
        TestSupport.waitFor(() -> "Subio".equals(ShadowToast.getTextOfLatestToast()));
        // The request path is written out here rather than built by ServicesUrl; the alert is
        // taken from the first entry of the user's list.
        JSONObject sent = ask("/servicio/listaMisAlertas/" + uid + "/en/0").getJSONObject(0);
        assertEquals("3", sent.getString("intensidad"));
        assertEquals("5.07", sent.getString("latitud"));
    }
}
