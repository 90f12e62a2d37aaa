/*
 * Robolectric tests that drive the alert screens from start to finish against servers brought up
 * through TestSupport. Each test first creates authors and alerts over HTTP with author and
 * upload. It then opens Home through home(), which runs the launcher with a fixed location and
 * builds HomeActivity from the intent the launcher starts. Helpers open drawer items, read views
 * and list rows, and check the intents the app launches, while serverAlert reads the server's copy
 * of an alert to confirm votes. The fields homeController, home and uid are set by home() and must
 * be set before any helper that touches Home. Every asynchronous load is awaited by passing its
 * end condition to TestSupport.waitWhileTimePasses.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.VO.LastAlertsVO;
import com.minotix.canalclima.activities.CreateAlertPhotoActivity;
import com.minotix.canalclima.activities.DetailAlertActivity;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.ListMapAlertActivity;
import com.minotix.canalclima.activities.ProfileFriendActivity;
import com.minotix.canalclima.activities.ReportAlertActivity;
import com.minotix.canalclima.activities.SearchCityActivity;
import com.minotix.canalclima.fragments.MapAlertsListFragment;
import com.minotix.canalclima.util.CustomInfoWindowAdapter;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Singleton;
import com.minotix.canalclima.util.Util;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The alerts map and list, an alert's detail, last alerts, my alerts, a friend's profile, reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsJobsTest {

    /**
     * Kept so tests can pause, stop, restart and recreate Home; recreate() swaps in the new
     * activity through it.
     */
    private ActivityController<HomeActivity> homeController;
    /**
     * Replaced by recreate(), so helpers must read this field each time instead of caching the
     * activity.
     */
    private HomeActivity home;
    /**
     * Id of the logged-in user created in home(); serverAlert calls use it as the viewer whose own
     * votes are reported, and the my-alerts test uploads as this user.
     */
    private String uid;

    /** Home as the app opens it for a logged-in user: the launcher with a fix, then the screen it starts. */
    private void home(double lat, double lon) {
        // Location and login are set before any activity is built, so the launcher and the Home it
        // starts both run with this fix and user.
        TestSupport.setFix(lat, lon);
        uid = TestSupport.newLoggedInUser("Vera");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advancing the main looper by three seconds lets the launcher's delayed work run; the
        // next line needs the intent it starts, and getNextStartedActivity would answer null if
        // none was started yet.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Home is built from the launcher's own intent, so it receives the same extras the app
        // passes in a real start.
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = homeController.get();
    }

    /** Home's country, from its reverse geocode: the last alerts and Home's pictures are those of the country. */
    private void waitForCountry() {
        // The country is stored in shared preferences once the reverse geocode answers; an empty
        // string means it is not known yet.
        TestSupport.waitWhileTimePasses(() -> !SharedPreferencesHelper.getCountry(home).isEmpty());
    }

    /** A tap on a drawer item of Home (menuizq). */
    private void menu(int item) {
        // The drawer is opened through the custom action bar's menu icon first, as a user would,
        // before its list gets the item click; position and id are both passed the item number.
        home.getActionBar().getCustomView().findViewById(R.id.ic_menu).performClick();
        ((ListView) home.findViewById(R.id.list_menu_custom)).performItemClick(null, item, item);
        // Runs pending main-thread work, such as a fragment transaction posted by the click, so
        // callers can look up the new screen's views straight away.
        ShadowLooper.idleMainLooper();
    }

    private GoogleMap map() {
        // Reads the map from the fragment in frag_map; callers use it only after the map screen
        // was opened (drawer item 2 or the see-map button).
        return ((MapFragment) home.getFragmentManager().findFragmentById(R.id.frag_map)).getMap();
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, which marks a wrong id in a
     * test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row shown at a list position (the list must show it). */
    private static View row(ListView list, int position) {
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible one: position 2 with first visible 2 is child 0. Off-screen positions give
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The adapter's rows, without the list's header rows. */
    private static int rows(ListView list) {
        // Answers -1 while no adapter is set, so a wait for an exact count never passes before
        // loading; for example 16 adapter items with 1 header row give 15.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Last alerts from the drawer (item 4), once its first page is shown. */
    private ListView lastAlerts(int expected) {
        // The country is awaited before the drawer click because the list depends on it, and
        // opening it earlier would load no rows for the waits below.
        waitForCountry();
        menu(4);
        ListView list = (ListView) home.findViewById(R.id.list_alerts);
        // The child count check waits until rows are laid out as views, not only counted by the
        // adapter, since callers read views through row().
        TestSupport.waitWhileTimePasses(() -> rows(list) == expected && list.getChildCount() > 1);
        return list;
    }

    /** The screen the app started last, its extras checked by the caller. */
    private static Intent next(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
        // see consecutive launches and a launch can be checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The share chooser the app opened last; answers the shared intent. */
    private static Intent shared(Activity from) {
        // Sharing goes through a chooser, which carries the real send intent as its EXTRA_INTENT.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    private static void assertWaze(Activity from) {
        // Also consumes the started intent, so it must be the next launch after the navigation
        // tap.
        Intent waze = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, waze.getAction());
        // Only the scheme and coordinate prefix are checked; the coordinates themselves are not
        // compared.
        assertTrue(waze.getDataString().startsWith("waze://?ll="));
    }

    /** A user made by the server's own sign-up; answers its id. */
    private static String author(String name) {
        // Servers are started here as well as by home(), because tests create authors before Home
        // is opened.
        TestSupport.startServers();
        // The nanoTime suffix gives each call a new email, so two calls with the same name create
        // two distinct users.
        String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
        try {
            // The sign-up path carries name, email, the MD5 of the password and fixed profile
            // fields; the new user's id comes back under "respuesta".
            return new JSONObject(TestSupport.get("crearusuario/" + name + "/" + email + "/" + Util.md5("secret1")
                    + "/CO/-/cc/4.6/-74.1//es")).getString("respuesta");
        } catch (Exception e) {
            // Checked failures are rethrown as assertion errors so tests and lambdas can call this
            // without declaring exceptions.
            throw new AssertionError(e);
        }
    }

    /** An alert uploaded as CreateAlertPhotoActivity sends it (multipart crear_alerta_foto); answers its id. */
    private static String upload(String uid, int type, String subtype, String intensity, double lat, double lon,
            String country) {
        try {
            // The picture is fetched once and its bytes are written into both file parts below.
            byte[] picture = new URL("http://app.forecast.example/imagenes/alerta.png").openStream().readAllBytes();
            // A boundary unique to the call; it must not occur inside the picture bytes or the
            // field values.
            String b = "alerts" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Numbers become text by concatenation, for example 6.26 becomes "6.26" and type 1
            // becomes "1".
            String[][] fields = {{"latitud", lat + ""}, {"longitud", lon + ""}, {"id_tipo", type + ""},
                    {"id_subtipo", subtype}, {"intensidad", intensity}, {"uid", uid}, {"codpais", country},
                    {"ciudad", "Test"}};
            for (String[] f : fields) {
                // Each text field is its own part: a boundary line, a Content-Disposition header,
                // a blank line, then the value, all separated by CRLF as multipart/form-data
                // requires.
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1]
                        + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // Two file parts, alerta and imagen, both labelled image/jpeg and both holding the
            // same bytes.
            for (String name : new String[] {"alerta", "imagen"}) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name
                        + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(picture);
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The boundary followed by "--" closes the body; the server sees no further parts
            // after it.
            body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "http://app.weather-service.example/subida/crear_alerta_foto/").openConnection();
            // Writing to the output stream turns the request into a POST.
            c.setDoOutput(true);
            // The header's boundary must match the one written into the body, or the server cannot
            // split the parts.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            c.getOutputStream().write(body.toByteArray());
            // Reading the response sends the request; the new alert's id is the "respuesta" value.
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("respuesta");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The alert as the server shows it to the viewer near a point. */
    private static JSONObject serverAlert(String viewer, String id, double lat, double lon) throws Exception {
        // Asks for the alerts near the point as this viewer would see them, in English, first
        // page; the answer includes the viewer's own vote flags used by the vote tests.
        JSONArray near = new JSONObject(TestSupport.get("mapaAlertasCercanas/" + viewer + "/en/" + lat + "/" + lon
                + "/0/CO")).getJSONArray("result_object");
        // Linear scan by id; null is returned when the alert is not in the nearby list.
        for (int i = 0; i < near.length(); i++) {
            if (near.getJSONObject(i).getString("id").equals(id)) {
                return near.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void mapShowsMyLocationAndEachNearbyAlertAndLeadsToItsDetail() throws Exception {
        // Alerts are uploaded before Home opens so the first map load already includes them.
        String writer = author("Nico");
        String rain = upload(writer, 1, "102", "0", 6.26, -75.56359, "CO");
        String quake = upload(writer, 6, "0", "7", 6.30, -75.56359, "CO");
        // This alert lies far from the user's fix, so the map is expected not to show it.
        upload(writer, 2, "201", "0", 3.44, -76.5225, "CO");
        home(6.25184, -75.56359);
        menu(2);
        // Three markers are expected: the user's own location plus the two nearby alerts.
        TestSupport.waitWhileTimePasses(() -> map().getMarkers().size() == 3);
        List<Marker> markers = map().getMarkers();
        // Marker 0 is the user's location, with the default pin; the alert markers follow with
        // pins chosen by type (1 rain, 6 earthquake).
        assertEquals("Climaze", markers.get(0).getSnippet());
        assertEquals(R.drawable.pin_default, markers.get(0).getIcon().getResourceId());
        assertEquals(R.drawable.pin_lluvias, markers.get(1).getIcon().getResourceId());
        assertEquals(R.drawable.pin_sismos, markers.get(2).getIcon().getResourceId());
        View window = map().showInfoWindow(markers.get(2));
        assertEquals("Earthquakes", text(window, R.id.lab_tipo));
        assertEquals("7", text(window, R.id.lab_intensity));
        // the older info window reads the alert at its marker's number (any one here) and shows its type's pin
        String[] alerts = {rain, quake};
        int[] pins = {R.drawable.pin_lluvias, R.drawable.pin_sismos};
        // Each pass builds an adapter over 100 copies of one alert, so whichever number the marker
        // maps to is in range and gives that alert's pin.
        for (int i = 0; i < 2; i++) {
            View older = new CustomInfoWindowAdapter(home, Collections.nCopies(100,
                    AlertMapVO.getJsonParse(serverAlert(uid, alerts[i], 6.25184, -75.56359)))).getInfoContents(markers.get(2));
            assertEquals(pins[i], shadowOf(((ImageView) older.findViewById(R.id.img_pin)).getDrawable()).getCreatedFromResId());
        }

        // Tapping the rain marker's window opens a dialog and stores that alert in shared
        // preferences, which the detail screen reads.
        map().clickInfoWindow(markers.get(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rain", text(dialog.getWindow().getDecorView(), R.id.lab_tipo_map));
        assertEquals(rain, SharedPreferencesHelper.getInfoAlert(home).getId());
        dialog.findViewById(R.id.btn_detail_alert).performClick();
        next(home, DetailAlertActivity.class);

        // A fourth alert is uploaded after the map loaded; the map shows it only after the reload
        // tapped below, with the type 3 pin at index 2.
        upload(writer, 3, "0", "0", 6.27, -75.56359, "CO");
        home.findViewById(R.id.linear_all).performClick();
        TestSupport.waitWhileTimePasses(() -> map().getMarkers().size() == 4 && map().getMarkers().get(2).getIcon()
                .getResourceId() == R.drawable.pin_temperatura);

        home.findViewById(R.id.linear_near).performClick();
        Intent search = next(home, SearchCityActivity.class);
        // Home is paused and stopped while the search screen covers it, and later restarted and
        // resumed, following the lifecycle of a real screen switch.
        homeController.pause().stop();
        Activity cities = Robolectric.buildActivity(SearchCityActivity.class, search).setup().get();
        EditText query = (EditText) cities.findViewById(R.id.txt_search);
        query.setText("Cali");
        // The search runs on the IME search action, not on every change to the text.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) cities.findViewById(R.id.list_search);
        TestSupport.waitWhileTimePasses(() -> results.getAdapter() != null && results.getCount() > 0);
        results.performItemClick(null, 0, 0);
        // Picking a city finishes the search screen; Home is resumed only after that so it reloads
        // for the chosen place.
        TestSupport.waitWhileTimePasses(cities::isFinishing);
        homeController.restart().resume();
        // Around the chosen city the map shows the user marker and the one type 2 alert uploaded
        // there, and the near tab's label turns white.
        TestSupport.waitWhileTimePasses(() -> map().getMarkers().size() == 2);
        assertEquals(R.drawable.pin_vientos, map().getMarkers().get(1).getIcon().getResourceId());
        assertEquals(home.getResources().getColor(R.color.Blanco), ((TextView) home.findViewById(R.id.lab_near)).getCurrentTextColor());
    }

    @Test
    public void aMapWithoutNearbyAlertsShowsOnlyMyLocationAndKeepsTheListClosed() {
        home(40.4165, -3.70256);
        menu(2);
        // The progress dialog shown by the load is captured right after the drawer click; its
        // hiding marks the end of the load.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitWhileTimePasses(() -> !progress.isShowing());
        assertEquals(1, map().getMarkers().size());
        // With no nearby alerts the shared list flag stays false, so the list button below starts
        // no screen.
        assertFalse(Singleton.getInstance().getLista());
        home.getActionBar().getCustomView().findViewById(R.id.lab_list).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theListShowsTheMapAlertsAndARowOpensItsDetail() {
        String writer = author("Nico");
        upload(writer, 1, "101", "0", 7.13, -73.1198, "CO");
        String quake = upload(writer, 6, "0", "7", 7.15, -73.1198, "CO");
        home(7.12539, -73.1198);
        // The see-map button is waited for because it only appears once Home has loaded.
        TestSupport.waitWhileTimePasses(() -> home.findViewById(R.id.but_see_map) != null);
        home.findViewById(R.id.but_see_map).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.waitWhileTimePasses(() -> map().getMarkers().size() == 3);
        // With alerts on the map the shared list flag is true, so the list button opens the list
        // screen.
        assertTrue(Singleton.getInstance().getLista());
        home.getActionBar().getCustomView().findViewById(R.id.lab_list).performClick();
        Activity list = Robolectric.buildActivity(ListMapAlertActivity.class,
                next(home, ListMapAlertActivity.class)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list_alerts);
        TestSupport.waitWhileTimePasses(() -> rows.getChildCount() == 2);
        assertEquals("Drizzle", text(rows.getChildAt(0), R.id.lab_subtipo));
        // The type 1 alert was uploaded with intensity "0", and its row hides the intensity block;
        // the earthquake row shows intensity 7.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.linear_intensity).getVisibility());
        View second = rows.getChildAt(1);
        assertEquals("Earthquakes", text(second, R.id.lab_tipo));
        assertEquals("7", text(second, R.id.lab_intensity));
        assertEquals(View.VISIBLE, second.findViewById(R.id.linear_intensity).getVisibility());
        second.findViewById(R.id.linear_content).performClick();
        next(list, DetailAlertActivity.class);
        // Tapping a row stores its alert in shared preferences before the detail screen starts.
        assertEquals(quake, SharedPreferencesHelper.getInfoAlert(list).getId());

        // The list fragment is also hosted alone in a bare activity, where it is expected to load
        // the same two alerts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, MapAlertsListFragment.newInstance()).commitNow();
        ListView fragmentRows = (ListView) host.findViewById(R.id.list_alerts);
        TestSupport.waitWhileTimePasses(() -> rows(fragmentRows) == 2);
    }

    @Test
    public void detailShowsTheAlertAndVotesMoveItsCounts() throws Exception {
        String writer = author("Nico");
        String rain = upload(writer, 1, "102", "0", -0.22, -78.52495, "EC");
        upload(writer, 6, "0", "7", -0.20, -78.52495, "EC");
        // A second user disagrees before Home opens, so the detail starts with one disagreement
        // not made by the viewer.
        TestSupport.get("desacuerdo/" + author("Olga") + "/" + rain);
        home(-0.22985, -78.52495);
        menu(2);
        TestSupport.waitWhileTimePasses(() -> map().getMarkers().size() == 3);
        map().clickInfoWindow(map().getMarkers().get(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail_alert).performClick();
        Activity quake = Robolectric.buildActivity(DetailAlertActivity.class, next(home, DetailAlertActivity.class))
                .setup().get();
        assertEquals("Earthquakes", text(quake, R.id.lab_tipo));
        assertEquals("7", text(quake, R.id.lab_intensity));
        assertEquals(View.VISIBLE, quake.findViewById(R.id.linear_intensity).getVisibility());

        map().clickInfoWindow(map().getMarkers().get(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail_alert).performClick();
        Intent opened = next(home, DetailAlertActivity.class);
        // the picture is fetched off the main thread (the platform stops a screen that connects on it)
        Activity[] detailHolder = new Activity[1];
        // The array holder lets the lambda hand back the built activity, since a lambda cannot
        // assign a local variable.
        assertEquals(List.of(), TestSupport.mainThreadConnections(
                () -> detailHolder[0] = Robolectric.buildActivity(DetailAlertActivity.class, opened).setup().get()));
        Activity detail = detailHolder[0];
        assertEquals("Rain", text(detail, R.id.lab_tipo));
        assertEquals("Heavy rain", text(detail, R.id.lab_subtipo));
        assertEquals(View.GONE, detail.findViewById(R.id.linear_intensity).getVisibility());
        // The confirmation line counts agreements, with a singular form for one.
        assertEquals("0 usuarios lo confirman", text(detail, R.id.lab_users));
        TestSupport.waitFor(() -> ((ImageView) detail.findViewById(R.id.img_photo_clean)).getDrawable() != null);

        assertEquals("1", text(detail, R.id.lab_count_dislike));

        // another user's disagreement stays when I agree; my own vote moves when I disagree
        detail.findViewById(R.id.img_deacuerdo).performClick();
        assertEquals("1", text(detail, R.id.lab_count_like));
        assertEquals("1", text(detail, R.id.lab_count_dislike));
        assertEquals("1 usuario lo confirma", text(detail, R.id.lab_users));
        // Waits until the server records the viewer's agreement; the other user's disagreement
        // still counts 1.
        TestSupport.waitWhileTimePasses(() -> serverAlert(uid, rain, -0.22, -78.52).getInt("yoDeAcuerdo") == 1);
        assertEquals(1, serverAlert(uid, rain, -0.22, -78.52).getInt("desacuerdo"));
        // Disagreeing moves the viewer's own vote: likes go from 1 to 0 and dislikes from 1 to 2.
        detail.findViewById(R.id.img_desacuerdo).performClick();
        assertEquals("0", text(detail, R.id.lab_count_like));
        assertEquals("2", text(detail, R.id.lab_count_dislike));
        TestSupport.waitWhileTimePasses(() -> serverAlert(uid, rain, -0.22, -78.52).getInt("yoDesAcuerdo") == 1);
        assertEquals(2, serverAlert(uid, rain, -0.22, -78.52).getInt("desacuerdo"));

        detail.findViewById(R.id.img_share).performClick();
        // The shared intent carries the alert picture as a stream.
        assertNotNull(shared(detail).getParcelableExtra(Intent.EXTRA_STREAM));
        detail.findViewById(R.id.img_waze).performClick();
        assertWaze(detail);
    }

    @Test
    public void lastAlertsComeInPagesOfFifteenWithLoadMoreAndPullToRefresh() {
        String writer = author("Nico");
        // Seventeen alerts in one country: one full page of fifteen plus two more.
        for (int i = 0; i < 17; i++) {
            upload(writer, 1, "101", "0", -34.6, -58.38, "AR");
        }
        home(-34.61315, -58.37723);
        ListView list = lastAlerts(15);
        // Scrolling to the last row asks for the next page, which brings the list to 17.
        list.setSelection(list.getCount() - 1);
        TestSupport.waitWhileTimePasses(() -> rows(list) == 17);
        // Scrolling to the end again after the last page must add nothing: the count stays 17
        // after a second of idling.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(17, rows(list));

        // Uploaded after the list loaded, so only a refresh can show it.
        String newest = upload(writer, 2, "201", "0", -34.6, -58.38, "AR");
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 5 to y 300 at the top of the list starts a pull to refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 300, 0));
        // The refresh restarts from the first page: 15 rows, with the newest alert at position 1.
        TestSupport.waitWhileTimePasses(() -> rows(list) == 15
                && newest.equals(((LastAlertsVO) list.getItemAtPosition(1)).getId()));
    }

    /** Home made again as after a rotation; the screen it restores answers after Home replaced it. */
    private void recreate() {
        // recreate() destroys the activity and builds a new one from its saved state, so the field
        // must be reassigned.
        home = homeController.recreate().get();
        // The restored screen reloads and shows its progress dialog; the wait ends when it hides.
        Dialog restored = ShadowDialog.getLatestDialog();
        TestSupport.waitWhileTimePasses(() -> !restored.isShowing());
    }

    @Test
    public void lastAndMyAlertsOutliveRecreationLettingTheOldScreenGoAndHideTheProgressWhenTheServiceIsDown() {
        upload(author("Nico"), 1, "101", "0", -23.54, -46.63, "BR");
        home(-23.5475, -46.63611);
        lastAlerts(1);
        // The fragment in content_frame before recreation; once recreated, it must no longer be
        // registered with EventBus.
        Object left = home.getFragmentManager().findFragmentById(R.id.content_frame);
        recreate();
        assertFalse(EventBus.getDefault().isRegistered(left));
        menu(3);
        recreate();
        // While this property is set, the service requests are expected to fail; the finally block
        // clears it so later requests in this and other tests succeed.
        System.setProperty("stub.down", "app");
        try {
            menu(4);
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must hide even when the load fails.
            TestSupport.waitWhileTimePasses(() -> !progress.isShowing());
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            host.getFragmentManager().beginTransaction()
                    .add(android.R.id.content, MapAlertsListFragment.newInstance()).commitNow();
            Dialog listProgress = ShadowDialog.getLatestDialog();
            TestSupport.waitWhileTimePasses(() -> !listProgress.isShowing());
        } finally {
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void aHomeAlertPictureOpensLastAlertsThereWhereRowsVoteShareAndLeadOn() throws Exception {
        String writer = author("Nico");
        upload(writer, 1, "101", "0", -33.4, -70.65, "CL");
        String second = upload(writer, 1, "101", "0", -33.4, -70.65, "CL");
        upload(writer, 1, "101", "0", -33.4, -70.65, "CL");
        home(-33.45694, -70.64827);
        waitForCountry();
        // The second alert picture on Home appears only after Home has loaded its pictures for the
        // country.
        TestSupport.waitWhileTimePasses(() -> home.findViewById(R.id.img_alert_two) != null);
        home.findViewById(R.id.img_alert_two).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) home.findViewById(R.id.list_alerts);
        // The picture opens last alerts scrolled to that alert: three rows with the list starting
        // at position 2.
        TestSupport.waitWhileTimePasses(() -> rows(list) == 3 && list.getFirstVisiblePosition() == 2);
        assertEquals(second, ((LastAlertsVO) list.getItemAtPosition(2)).getId());

        row(list, 2).findViewById(R.id.img_deacuerdo).performClick();
        TestSupport.waitWhileTimePasses(() -> text(row(list, 2), R.id.lab_count_like).equals("1"));
        TestSupport.waitWhileTimePasses(() -> serverAlert(uid, second, -33.4, -70.65).getInt("yoDeAcuerdo") == 1);
        // A second agreement by the same user changes nothing: after idling, likes still read 1.
        row(list, 2).findViewById(R.id.img_deacuerdo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(row(list, 2), R.id.lab_count_like));
        // Switching to disagree moves the vote: likes 0 and dislikes 1, also recorded on the
        // server.
        row(list, 2).findViewById(R.id.img_desacuerdo).performClick();
        TestSupport.waitWhileTimePasses(() -> text(row(list, 2), R.id.lab_count_like).equals("0")
                && text(row(list, 2), R.id.lab_count_dislike).equals("1"));
        TestSupport.waitWhileTimePasses(() -> serverAlert(uid, second, -33.4, -70.65).getInt("yoDesAcuerdo") == 1);

        // Sharing is tapped only after the row's picture has loaded, since the share intent is
        // expected to carry it as a stream.
        TestSupport.waitWhileTimePasses(() -> row(list, 2).findViewById(R.id.progress_image).getVisibility() == View.GONE);
        row(list, 2).findViewById(R.id.img_share).performClick();
        assertNotNull(shared(home).getParcelableExtra(Intent.EXTRA_STREAM));
        row(list, 2).findViewById(R.id.img_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        // The report screen gets the alert id under "idAlert"; the profile screen gets the
        // author's id under "UID_friend".
        assertEquals(second, next(home, ReportAlertActivity.class).getStringExtra("idAlert"));
        row(list, 2).findViewById(R.id.linear_username).performClick();
        assertEquals(writer, next(home, ProfileFriendActivity.class).getStringExtra("UID_friend"));
    }

    @Test
    public void myAlertsShowMyProfileAndAnAlertCanBeDeleted() throws Exception {
        home(-12.04318, -77.02824);
        // These alerts are uploaded as the logged-in user, so they are the ones listed under my
        // alerts.
        String kept = upload(uid, 1, "101", "0", -12.04, -77.02, "PE");
        String deleted = upload(uid, 2, "201", "0", -12.05, -77.02, "PE");
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Climaze/profile.png");
        // The profile screen is opened only once the profile picture file exists in the public
        // Pictures directory.
        TestSupport.waitWhileTimePasses(picture::exists);
        menu(3);
        ListView list = (ListView) home.findViewById(R.id.list_alert);
        TestSupport.waitWhileTimePasses(() -> rows(list) == 2 && list.getChildCount() > 1);
        assertEquals("Vera", text(home, R.id.lab_profile));
        assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.img_profile)).getDrawable()).getBitmap());

        row(list, 1).findViewById(R.id.img_waze).performClick();
        assertWaze(home);
        TestSupport.waitWhileTimePasses(() -> row(list, 1).findViewById(R.id.progress_image).getVisibility() == View.GONE);
        row(list, 1).findViewById(R.id.img_share).performClick();
        assertNotNull(shared(home).getParcelableExtra(Intent.EXTRA_STREAM));
        row(list, 1).findViewById(R.id.img_option).performClick();
        // Cancelling the option dialog keeps both rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, rows(list));
        System.setProperty("stub.down", "app");
        try {
            row(list, 1).findViewById(R.id.img_option).performClick();
            // With the service failing, the delete shows an "Error" toast and the list keeps both
            // rows.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            TestSupport.waitWhileTimePasses(() -> !progress.isShowing());
        } finally {
            System.clearProperty("stub.down");
        }
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list));
        row(list, 1).findViewById(R.id.img_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // With the service back, deleting row 1 removes it; the server then lists only the kept
        // alert.
        TestSupport.waitWhileTimePasses(() -> rows(list) == 1);
        JSONArray left = new JSONObject(TestSupport.get("listaMisAlertas/" + uid + "/en/0"))
                .getJSONArray("result_object");
        assertEquals(1, left.length());
        assertEquals(kept, left.getJSONObject(0).getString("id"));

        home.findViewById(R.id.linear_create_alert).performClick();
        // The create-alert button starts the photo screen with its "photo" extra set to true.
        assertTrue(next(home, CreateAlertPhotoActivity.class)
                .getBooleanExtra("photo", false));
    }

    @Test
    public void aUserNameOpensThatFriendsProfileWithTheirAlerts() {
        String friend = author("Nico");
        upload(friend, 1, "101", "0", 10.48, -66.88, "VE");
        upload(friend, 2, "201", "0", 10.48, -66.88, "VE");
        home(10.48801, -66.87919);
        ListView list = lastAlerts(2);
        row(list, 1).findViewById(R.id.linear_username).performClick();
        Activity profile = Robolectric.buildActivity(ProfileFriendActivity.class,
                next(home, ProfileFriendActivity.class)).setup().get();
        ListView alerts = (ListView) profile.findViewById(R.id.list_alert);
        // The parent's child 1 is the picture progress view, which hides once the profile picture
        // has loaded.
        View photoSpinner = ((ViewGroup) alerts.getParent()).getChildAt(1);
        TestSupport.waitWhileTimePasses(() -> rows(alerts) == 2 && alerts.getChildCount() > 1 && "Nico".equals(text(profile, R.id.lab_profile))
                && photoSpinner.getVisibility() == View.GONE);
        assertNotNull(((ImageView) profile.findViewById(R.id.img_profile)).getDrawable());
        row(alerts, 1).findViewById(R.id.img_share).performClick();
        String text = shared(profile).getStringExtra(Intent.EXTRA_TEXT);
        // A shared profile alert is sent as a text link under the upload path, not as a stream.
        assertTrue(text, text.startsWith("http://app.weather-service.example/subida/alertas/"));
        row(alerts, 1).findViewById(R.id.img_waze).performClick();
        assertWaze(profile);
    }

    /** Opens the report screen from a row's option button, as the report dialog does, and picks the first reason. */
    private Activity report(ListView list, int position) {
        row(list, position).findViewById(R.id.img_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        Activity report = Robolectric.buildActivity(ReportAlertActivity.class, next(home, ReportAlertActivity.class))
                .setup().get();
        ListView reasons = (ListView) report.findViewById(R.id.list_option);
        // Only the first reason is picked; the report is sent from this click, and the test waits
        // on the result.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        return report;
    }

    @Test
    public void aReportClosesItsScreenOnlyWhenTheServiceAcceptsIt() {
        String writer = author("Nico");
        upload(writer, 1, "101", "0", 19.43, -99.13, "MX");
        String gone = upload(writer, 2, "201", "0", 19.43, -99.13, "MX");
        home(19.42847, -99.12766);
        ListView list = lastAlerts(2);
        Activity accepted = report(list, 2);
        // When the service accepts the report, the report screen finishes itself.
        TestSupport.waitWhileTimePasses(accepted::isFinishing);

        // The server deletes one alert, and a report on row 1 is then expected to be refused.
        TestSupport.get("eliminar/" + writer + "/" + gone);
        Activity refused = report(list, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitWhileTimePasses(() -> !progress.isShowing());
        // After a refusal the progress dialog hides, but the report screen stays open.
        assertFalse(refused.isFinishing());
    }
}
