/*
 * Drives the weather screens end to end through Robolectric, with a logged-in user whose GPS
 * position is Bogotá and the app's HTTP requests answered by servers that TestSupport starts. Each
 * test builds Home through homeIntent (position, new user, splash delay), then waits with
 * TestSupport.waitFor until answers arriving on the main looper reach the views. Helpers find
 * Home's pages inside the child fragment manager of its content fragment, host single pages in a
 * plain activity, and drive the search screen. The system properties stub.down and stub.delay are
 * set around the steps that need a failing or slow service and cleared afterwards, and every test
 * starts from reset static state.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.activities.DetailClimateActivity;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.SearchCityActivity;
import com.minotix.canalclima.adapter.ListDaysAdapter;
import com.minotix.canalclima.fragments.PageDayWeatherFragment;
import com.minotix.canalclima.fragments.PageHomeFragment;
import com.minotix.canalclima.fragments.PageHoursWeatherFragment;
import com.minotix.canalclima.util.ImageUtil;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Home weather, hourly and daily pages, climate detail and share, city search, location, units. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherJobsTest {

    /**
     * Runs before every test so that no test sees subscribers or objects left by an earlier one in
     * the same JVM.
     */
    @Before
    public void freshProcess() throws Exception {
        // Each test is a new start of the app: no subscribers or shared state left by earlier ones.
        for (String[] f : new String[][] {{"de.greenrobot.event.EventBus", "defaultInstance"},
                {"com.minotix.canalclima.util.Singleton", "instance"}}) {
            // getDeclaredField reaches the private static field, setAccessible allows writing it,
            // and set(null, null) clears it because a static field has no receiver object.
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Tests that check files under the public Pictures directory need external storage to
        // report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void serviceBackUp() {
        // System properties are JVM-wide, so clearing stub.down here keeps a test that failed
        // before its own clearProperty from leaving the service down for the tests after it.
        System.clearProperty("stub.down");
    }

    /**
     * setup() drives the activity through create, start, post-create, resume and visible, so its
     * views exist and its first requests have been sent.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A logged-in user opens the app at the fix (Bogotá): splash, then Home after its delay. */
    private static Intent homeIntent() {
        // These coordinates are the ones the tests later expect Home to name as Bogotá.
        TestSupport.setFix(4.60971, -74.08175);
        // A user is signed up and logged in first, so the splash finds saved user info and routes
        // to Home rather than to Login.
        TestSupport.newLoggedInUser("Weather");
        Activity splash = start(SplashScreenActivity.class, null);
        // Three seconds covers the splash's delay, and the intent it then started is the one Home
        // is built from.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static HomeActivity openHome() {
        HomeActivity home = start(HomeActivity.class, homeIntent());
        // A non-empty city label shows that the weather answer has come back through the main
        // looper and been bound to the home page.
        TestSupport.waitFor(() -> homeCity(home).length() > 0);
        return home;
    }

    /**
     * Returns the last added fragment of the type, or null when there is none; the isAdded check
     * skips fragments that are still listed by the manager but already removed.
     */
    private static <T extends Fragment> T page(Activity a, Class<T> type) {
        T found = null;
        // Home's pages are in the fragment manager of Home's fragment.
        for (Fragment f : a.getFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** Shows a fragment in an activity's content the way HomeActivity hosts its fragments. */
    private static Activity host(Fragment fragment) {
        // A plain Activity gets a FrameLayout with the R.id.content_frame id so that the fragment
        // is placed into the same container id that HomeActivity uses.
        Activity host = start(Activity.class, null);
        FrameLayout content = new FrameLayout(host);
        content.setId(R.id.content_frame);
        host.setContentView(content);
        host.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // commit() only queues the transaction, so the looper is run to attach the fragment and
        // create its view before the host is returned.
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String homeCity(Activity home) {
        return text(page(home, PageHomeFragment.class).getView(), R.id.lab_city);
    }

    /** The text of a field in row {pos} of a list, as the row shows it. */
    private static String row(ListView list, int pos, int id) {
        // Passing null as the recycled view makes the adapter build a new row from its current
        // data, so the text matches what a freshly drawn row would show.
        return text(list.getAdapter().getView(pos, null, list), id);
    }

    private static void waitCity(Activity home, String city) {
        TestSupport.waitFor(() -> city.equals(homeCity(home)));
    }

    /**
     * The search and location icons live in the action bar's custom view rather than in the
     * activity's content, so they are looked up there.
     */
    private static View bar(Activity home, int id) {
        return home.getActionBar().getCustomView().findViewById(id);
    }

    /**
     * Unlike waitFor, this has no condition: it lets real time pass while running the main looper
     * every 20 ms, so answers from background threads can land, and then the caller checks that
     * something did not happen.
     */
    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types a query in the search screen and presses the keyboard's search key. */
    private static void search(Activity screen, String query) {
        EditText box = (EditText) screen.findViewById(R.id.txt_search);
        box.setText(query);
        // Calling onEditorAction with IME_ACTION_SEARCH has the same effect as pressing the search
        // key on the soft keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the search screen from Home's action bar, searches and waits for the results. */
    private SearchCityActivity searchFromHome(Activity home, String query) {
        bar(home, R.id.img_search).performClick();
        // Robolectric records started intents but does not launch them, so the search screen is
        // built here from the intent Home started.
        SearchCityActivity screen = start(SearchCityActivity.class, shadowOf(home).getNextStartedActivity());
        search(screen, query);
        ListView results = (ListView) screen.findViewById(R.id.list_search);
        // The list becomes visible with an adapter only after the search answer has been bound, so
        // the test waits for both.
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        return screen;
    }

    /** An alert with a picture posted to the web service by another user of the country. */
    private static void postAlert(String uid, String country) throws Exception {
        // An 8x8 black image is encoded as JPEG to serve as the alert's picture.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        String b = "weatherboundary";
        StringBuilder head = new StringBuilder();
        for (String[] f : new String[][] {{"uid", uid}, {"id_tipo", "1"}, {"latitud", "4.6"}, {"longitud", "-74.1"},
                {"codpais", country}}) {
            // Each text part is written as the boundary line, its Content-Disposition header, an
            // empty line, the value and CRLF, as multipart/form-data requires.
            head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n");
        }
        // The file part only has its headers here; the JPEG bytes follow directly, and then the
        // closing boundary, which ends with two extra dashes.
        head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"alerta\"; filename=\"a.jpg\"\r\n\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.forecast.example/subida/crear_alerta_foto/")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(jpeg.toByteArray());
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what completes the exchange, so the alert is stored before the
        // test opens Home.
        c.getInputStream().close();
    }

    @Test
    public void homeShowsTheWeatherOfTheFixTheLatestAlertPicturesTheProfilePictureAndTheAd() throws Exception {
        TestSupport.startServers();
        // The alerts come from a second user, whose login happens before homeIntent logs in the
        // viewing user, who becomes the one saved on the device.
        String other = TestSupport.newLoggedInUser("Poster");
        // Four Colombian alerts are more than the three picture slots, so all three should be
        // filled.
        for (int i = 0; i < 4; i++) {
            postAlert(other, "CO");
        }
        HomeActivity home = openHome();
        View page = page(home, PageHomeFragment.class).getView();
        assertEquals("Bogotá", text(page, R.id.lab_city));
        assertEquals("Colombia", text(page, R.id.lab_country));
        // Only the format of the temperature is checked, a whole number with an optional minus
        // sign and °C, such as "14°C".
        assertTrue(text(page, R.id.lab_temperature).matches("-?\\d+°C"));
        assertEquals("11 km/h NE", text(page, R.id.lab_speed));
        assertEquals("55%", text(page, R.id.lab_porcent));
        assertFalse(text(page, R.id.lab_weather).isEmpty());
        assertEquals("CO", SharedPreferencesHelper.getCountry(home));
        // The name saved by getCountryDefault is the city, Bogotá, not the country.
        assertEquals("Bogotá", SharedPreferencesHelper.getCountryDefault(home));
        assertEquals("NE", SharedPreferencesHelper.getHomeClimateInfo(home).getDirViento());
        for (int id : new int[] {R.id.img_alert_one, R.id.img_alert_two, R.id.img_alert_three}) {
            ImageView alert = (ImageView) page.findViewById(id);
            // Each alert picture loads in the background, so each slot is waited on until it has a
            // drawable.
            TestSupport.waitFor(() -> alert.getDrawable() != null);
        }
        // The profile picture is expected to be saved as Pictures/Climaze/profile.png on external
        // storage.
        File profile = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Climaze"), "profile.png");
        TestSupport.waitFor(profile::exists);
        ViewGroup ad = (ViewGroup) page.findViewById(R.id.linear_adtwig);
        // The ad container counts as loaded as soon as any child view has been added to it.
        TestSupport.waitFor(() -> ad.getChildCount() > 0);

        // a city of a country with one alert: only its picture stays
        postAlert(other, "US");
        SearchCityActivity screen = searchFromHome(home, "Miami");
        ((ListView) screen.findViewById(R.id.list_search)).performItemClick(null, 0, 0);
        waitCity(home, "Miami");
        ImageView[] alerts = {(ImageView) page.findViewById(R.id.img_alert_one),
                (ImageView) page.findViewById(R.id.img_alert_two), (ImageView) page.findViewById(R.id.img_alert_three)};
        // waitWhileTimePasses is used because the pictures reach the views only after a delay of
        // the device clock, which plain waitFor never moves.
        TestSupport.waitWhileTimePasses(() -> alerts[0].getDrawable() != null && alerts[1].getDrawable() == null
                && alerts[2].getDrawable() == null);
    }

    @Test
    public void geocodeDownHomeStillLoadsTheWeatherOfTheFixAndHidesTheDialog() {
        System.setProperty("stub.down", "geocode");
        // Home is built directly instead of through openHome, whose wait would not show whether
        // the dialog was hidden.
        HomeActivity home = start(HomeActivity.class, homeIntent());
        waitCity(home, "Bogotá");
        // Even with the geocode service failing, the city still appears and the progress dialog
        // must not stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hourlyPageListsTheHoursOfTheFix() {
        HomeActivity home = openHome();
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        View page = page(home, PageHoursWeatherFragment.class).getView();
        ListView hours = (ListView) page.findViewById(R.id.list_days);
        TestSupport.waitFor(() -> hours.getVisibility() == View.VISIBLE);
        // The hourly list has exactly 12 rows, each starting on the hour, for example "14:00".
        assertEquals(12, hours.getAdapter().getCount());
        assertTrue(row(hours, 0, R.id.lab_hour).matches("\\d\\d:00"));
        assertTrue(row(hours, 0, R.id.lab_moisture).endsWith("%"));
        assertEquals(View.GONE, page.findViewById(R.id.progress_list).getVisibility());
    }

    @Test
    public void climateServiceDownLeavesTryAgainOnHomeAndHourlyPagesAndEachRetries() {
        // With the climate service down from the start, both the home page and the hourly page
        // must end up showing their retry buttons.
        System.setProperty("stub.down", "climate");
        HomeActivity home = start(HomeActivity.class, homeIntent());
        View homePage = page(home, PageHomeFragment.class).getView();
        View hourPage = page(home, PageHoursWeatherFragment.class).getView();
        View homeRetry = homePage.findViewById(R.id.but_try_again);
        View hourRetry = hourPage.findViewById(R.id.but_try_again);
        TestSupport.waitFor(() -> homeRetry.getVisibility() == View.VISIBLE && hourRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, homePage.findViewById(R.id.linear_content).getVisibility());
        // The failed load saves no city, so the saved home info still has an empty name.
        assertEquals("", SharedPreferencesHelper.getHomeInfo(home).getNameCity());

        System.clearProperty("stub.down");
        // Each page's retry sends its own request: the hourly one fills its list and the home one
        // fills its city, and neither depends on the other.
        hourRetry.performClick();
        ListView hours = (ListView) hourPage.findViewById(R.id.list_days);
        TestSupport.waitFor(() -> hours.getVisibility() == View.VISIBLE && hours.getAdapter() != null);
        homeRetry.performClick();
        waitCity(home, "Bogotá");
        assertEquals(View.VISIBLE, homePage.findViewById(R.id.linear_content).getVisibility());
        assertEquals(View.GONE, homeRetry.getVisibility());
    }

    @Test
    public void dailyPageListsDaysReloadsOnHomeUpdateAndTakesAChosenCitysDays() {
        HomeActivity home = openHome();
        // The daily page is hosted in a separate activity while Home stays open, so it can only
        // get Cali's days through what Home sends after the city changes.
        Activity host = host(PageDayWeatherFragment.newInstance());
        ListView days = (ListView) host.findViewById(R.id.list_days);
        TestSupport.waitFor(() -> days.getVisibility() == View.VISIBLE && days.getAdapter() != null);
        assertEquals(5, days.getAdapter().getCount());
        String bogota = row(days, 0, R.id.lab_rango_temp);
        // The first adapter is kept to show that its items change in place before a new adapter
        // replaces it.
        ListDaysAdapter first = (ListDaysAdapter) days.getAdapter();

        SearchCityActivity screen = searchFromHome(home, "Cali");
        ((ListView) screen.findViewById(R.id.list_search)).performItemClick(null, 0, 0);
        TestSupport.waitFor(screen::isFinishing);
        // updateListDaysWeather put Cali's days into the shown list; the reload on updateDateHome brings the same.
        assertNotEquals(bogota, first.getItem(0).getRango_temp());
        // The reload then installs a new adapter, and its first row carries the same range that
        // was put into the old one.
        TestSupport.waitFor(() -> days.getAdapter() != first && days.getVisibility() == View.VISIBLE);
        assertEquals(first.getItem(0).getRango_temp(), row(days, 0, R.id.lab_rango_temp));
    }

    @Test
    public void dailyPageWhoseFirstLoadFailedTakesAChosenCity() {
        HomeActivity home = openHome();
        // The service goes down only after Home has loaded, so only the daily page's first request
        // fails.
        System.setProperty("stub.down", "climate");
        Activity host = host(PageDayWeatherFragment.newInstance());
        View retry = host.findViewById(R.id.but_try_again);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        System.clearProperty("stub.down");
        SearchCityActivity screen = searchFromHome(home, "Cali");
        ((ListView) screen.findViewById(R.id.list_search)).performItemClick(null, 0, 0);
        ListView days = (ListView) host.findViewById(R.id.list_days);
        TestSupport.waitFor(() -> days.getVisibility() == View.VISIBLE && days.getAdapter() != null);
        // the event bus logs, and does not throw, what its subscribers throw
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Event")) {
            assertFalse(log.msg, log.msg.contains(PageDayWeatherFragment.class.getName()));
        }
    }

    @Test
    public void pagesShownAgainOnTheSameFragmentAndLeftBeforeTheirAnswer() {
        openHome();
        for (Fragment page : new Fragment[] {PageHoursWeatherFragment.newInstance(),
                PageDayWeatherFragment.newInstance(), PageHomeFragment.newInstance()}) {
            // Each page is hosted alone, then detached and attached again, which destroys and
            // recreates its view on the same fragment object.
            android.app.FragmentManager fm = host(page).getFragmentManager();
            fm.beginTransaction().detach(page).commit();
            // executePendingTransactions applies the queued change at once, so the view state
            // checked next is current.
            fm.executePendingTransactions();
            fm.beginTransaction().attach(page).commit();
            fm.executePendingTransactions();
            assertTrue(page.getView().isAttachedToWindow());
            // the user leaves while the page's request is out
            fm.beginTransaction().remove(page).commit();
            fm.executePendingTransactions();
            idle(1500);
        }
    }

    @Test
    public void climateDetailShowsTheSavedValuesAndSharingMakesAJpegAndOpensTheChooser() {
        HomeActivity home = openHome();
        View page = page(home, PageHomeFragment.class).getView();
        // The climate icon on the home page opens the detail screen.
        page.findViewById(R.id.img_climate).performClick();
        DetailClimateActivity detail = start(DetailClimateActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(SharedPreferencesHelper.getHomeClimateInfo(home).getTemperatura(),
                text(detail.getWindow().getDecorView(), R.id.lab_temperature));
        // On the detail screen the speed has no direction, "11 km/h", while the home page shows
        // "11 km/h NE".
        assertEquals("11 km/h", text(detail.getWindow().getDecorView(), R.id.lab_velocity));
        assertEquals("NE", text(detail.getWindow().getDecorView(), R.id.lab_direction));

        detail.findViewById(R.id.linear_share_forecast).performClick();
        // createImageForecastFile gives the path of the picture the share wrote, so its size can
        // be checked before the result arrives and its absence afterwards.
        File jpeg = ImageUtil.createImageForecastFile();
        // Sharing uses startActivityForResult, so the chooser is read with
        // peekNextStartedActivityForResult, which leaves it queued for receiveResult.
        assertShared(shadowOf(detail).peekNextStartedActivityForResult().intent, jpeg);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Once the chooser returns, the JPEG has been deleted and the logo and background used for
        // the picture are hidden again.
        assertFalse(jpeg.exists());
        assertEquals(View.GONE, detail.findViewById(R.id.relative_logo_climaze).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_background).getVisibility());

        page.findViewById(R.id.img_share).performClick();
        File homeJpeg = ImageUtil.createImageForecastHomeFile();
        assertShared(shadowOf(home).peekNextStartedActivityForResult().intent, homeJpeg);
        // The share icon stays hidden while the chooser is open, and a cancelled result still
        // deletes the file and shows the icon again.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.img_share).getVisibility());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(homeJpeg.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_share).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_climate).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.relative_logo_climaze).getVisibility());
    }

    private static void assertShared(Intent chooser, File jpeg) {
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the JPEG as a file Uri in EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(jpeg.length() > 0);
    }

    @Test
    public void searchingChoosingAndFavouriteCitiesShowTheChosenCity() {
        HomeActivity home = openHome();
        // The partial query "Medell" must still return Medellín, Antioquia as the first result.
        SearchCityActivity screen = searchFromHome(home, "Medell");
        ListView results = (ListView) screen.findViewById(R.id.list_search);
        assertEquals("Medellín", row(results, 0, R.id.lab_city));
        assertEquals("Antioquia", row(results, 0, R.id.lab_state));
        // The result is marked as a favourite here so that the favourites list holds it when the
        // screen is opened again.
        results.getAdapter().getView(0, null, results).findViewById(R.id.img_favorite).performClick();
        ListView hours = (ListView) page(home, PageHoursWeatherFragment.class).getView().findViewById(R.id.list_days);
        TestSupport.waitFor(() -> hours.getAdapter() != null);
        // The hourly adapter and a feel value are kept so the test can tell when Medellín's hours
        // have replaced Bogotá's.
        Object bogotaHours = hours.getAdapter();
        String bogotaFeel = row(hours, 0, R.id.lab_sensation);
        results.performItemClick(null, 0, 0);
        TestSupport.waitFor(screen::isFinishing);
        waitCity(home, "Medellín");
        // The chosen city becomes the saved location, while getMyLocation keeps the device's GPS
        // latitude 4.60971.
        assertEquals("6.25184", SharedPreferencesHelper.getLocation(home).getLatitud());
        assertEquals("-75.56359", SharedPreferencesHelper.getLocation(home).getLongitud());
        assertEquals("4.60971", SharedPreferencesHelper.getMyLocation(home).getLatitud());
        assertEquals("CO", SharedPreferencesHelper.getCountry(home));
        TestSupport.waitFor(() -> hours.getAdapter() != bogotaHours && hours.getVisibility() == View.VISIBLE);
        assertNotEquals(bogotaFeel, row(hours, 0, R.id.lab_sensation));

        // Choosing the favourite when the screen opens again loads it the same way.
        bar(home, R.id.img_search).performClick();
        SearchCityActivity again = start(SearchCityActivity.class, shadowOf(home).getNextStartedActivity());
        ((ListView) again.findViewById(R.id.list_favorite)).performItemClick(null, 0, 0);
        TestSupport.waitFor(again::isFinishing);
        assertEquals("CO", Singleton.getInstance().getCodigo());
    }

    @Test
    public void currentLocationReadsTheFixAgainAndReloadsHome() {
        HomeActivity home = openHome();
        // the phone moves from Bogotá to Medellín
        LocationManager gps = TestSupport.setFix(6.25184, -75.56359);
        bar(home, R.id.img_location).performClick();
        waitCity(home, "Medellín");
        assertEquals("6.25184", SharedPreferencesHelper.getLocation(home).getLatitud());
        assertEquals("-75.56359", SharedPreferencesHelper.getLocation(home).getLongitud());

        // With GPS off, the same icon must show the settings alert instead of reloading.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bar(home, R.id.img_location).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unitsFromSettingsReloadHomeWithTheOtherUnitsValues() {
        HomeActivity home = openHome();
        home.findViewById(R.id.ic_menu).performClick();
        ((ListView) home.findViewById(R.id.list_menu_custom)).performItemClick(null, 8, 8);
        ShadowLooper.idleMainLooper();
        // Choosing Fahrenheit saves the unit setting as "english" and reloads, so the saved home
        // temperature ends in °F before any view is checked.
        home.findViewById(R.id.linear_fahrenheit).performClick();
        assertEquals("english", SharedPreferencesHelper.getUnity(home));
        TestSupport.waitFor(() -> SharedPreferencesHelper.getHomeInfo(home).getTemperatura().endsWith("°F"));

        // Back closes the settings and returns to the home page, whose labels must then show °F
        // and mph.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        View page = page(home, PageHomeFragment.class).getView();
        TestSupport.waitFor(() -> text(page, R.id.lab_temperature).endsWith("°F"));
        assertTrue(text(page, R.id.lab_speed).endsWith("mph NE"));
    }

    @Test
    public void favouritesAreKeptInTheCiudadTableOncePerCityAndRemovedFromTheList() {
        HomeActivity home = openHome();
        SearchCityActivity screen = searchFromHome(home, "Cali");
        ListView results = (ListView) screen.findViewById(R.id.list_search);
        View row = results.getAdapter().getView(0, null, results);
        // After the first tap, binding the same row again through getView with that row as the
        // recycled view shows the filled favourite icon.
        row.findViewById(R.id.img_favorite).performClick();
        assertEquals(R.drawable.btn_favorito1, shadowOf(((ImageView) results.getAdapter().getView(0, row, results)
                .findViewById(R.id.img_favorite)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.img_favorite).performClick();
        // A second tap on the same city only shows the already-favourite toast, and the table
        // still has one row for SKCL.
        assertEquals(screen.getString(R.string.lab_ready_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favouriteRows(screen, "SKCL"));

        bar(home, R.id.img_search).performClick();
        SearchCityActivity again = start(SearchCityActivity.class, shadowOf(home).getNextStartedActivity());
        ListView favourites = (ListView) again.findViewById(R.id.list_favorite);
        assertEquals("Cali", row(favourites, 0, R.id.lab_city));
        assertEquals("Valle del Cauca", row(favourites, 0, R.id.lab_state));
        // Deleting from the favourites list removes the row from both the adapter and the CIUDAD
        // table.
        favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.img_delete).performClick();
        assertEquals(0, favourites.getAdapter().getCount());
        assertEquals(0, favouriteRows(again, "SKCL"));
    }

    private static int favouriteRows(Context context, String idLocation) {
        // The id is passed as a bound argument to the "?" instead of being built into the SQL
        // text.
        android.database.Cursor c = new com.minotix.canalclima.db.CityDbHelper(context).getReadableDatabase()
                .rawQuery("SELECT * FROM CIUDAD WHERE id_location=?", new String[] {idLocation});
        int n = c.getCount();
        // The count is read before the cursor is closed, and closing it releases the cursor.
        c.close();
        return n;
    }

    @Test
    public void searchScreenFromTheMapEmptyQueryCancelAndAFailedCityLoad() {
        HomeActivity home = openHome();
        // The map is opened from the home page, and its near-me option opens the search screen.
        page(home, PageHomeFragment.class).getView().findViewById(R.id.but_see_map).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.linear_near).performClick();
        SearchCityActivity screen = start(SearchCityActivity.class, shadowOf(home).getNextStartedActivity());
        View favourites = screen.findViewById(R.id.linear_favorite);
        ListView results = (ListView) screen.findViewById(R.id.list_search);

        // A query of only spaces counts as empty: no search runs, the favourites stay visible and
        // the results stay hidden.
        search(screen, "  ");
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Cancel while the request is out stops it: no results ever come.
        System.setProperty("stub.delay", "500");
        search(screen, "Cali");
        screen.findViewById(R.id.lab_cancel).performClick();
        System.clearProperty("stub.delay");
        idle(1500);
        assertNull(results.getAdapter());
        assertEquals(View.GONE, results.getVisibility());

        search(screen, "Bog");
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        System.setProperty("stub.down", "climate");
        // With the climate service down, choosing a result shows "Error de datos" and leaves the
        // search screen open.
        results.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> "Error de datos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // Cancel with results shown goes back to the favourites; then it closes the screen.
        screen.findViewById(R.id.lab_cancel).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.txt_search)).getText().toString());
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        screen.findViewById(R.id.lab_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutNetworkHomeOnlyToastsNoInternetAndLoadsWhenAskedOnceTheNetworkIsBack() {
        Intent intent = homeIntent();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back later, since setting null makes the
        // device look offline.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = screen.get();
        // An idle second is given for anything the screen would do, after which it must have only
        // shown the no-internet toast and saved nothing.
        idle(1000);
        assertEquals(home.getString(R.string.lab_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesHelper.getCountry(home));
        assertEquals("", SharedPreferencesHelper.getHomeInfo(home).getNameCity());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // the user comes back from another app with the network up and asks for the current location
        shadowOf(cm).setActiveNetworkInfo(network);
        // Pausing and resuming stands for the user coming back to the app; the reload happens only
        // when the location icon is tapped.
        screen.pause().resume();
        bar(home, R.id.img_location).performClick();
        waitCity(home, "Bogotá");
    }
}
