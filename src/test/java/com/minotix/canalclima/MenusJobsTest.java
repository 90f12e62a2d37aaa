/*
 * Checks the side menus and the screens they open, the help pager with terms and privacy, the
 * alternative home and the redeem-points screen. startHome logs in a user with a location fix,
 * runs the launcher so the fix is stored, and keeps the built Home in the home field, which bar,
 * shown, title and tapItem all read. Menu positions 1 to 8 match SCREENS from its first entry
 * onward and the titleArray resource in the same order. postAlert writes an alert straight to the
 * upload service, so the map and the alternative home have something to show.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.minotix.canalclima.activities.ConfiguracionesActivity;
import com.minotix.canalclima.activities.CreateAlertPhotoActivity;
import com.minotix.canalclima.activities.DetailClimateActivity;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.InicioClimazeActivity;
import com.minotix.canalclima.activities.ListMapAlertActivity;
import com.minotix.canalclima.activities.ModifyProfileActivity;
import com.minotix.canalclima.activities.RendemPointActivity;
import com.minotix.canalclima.activities.SearchCityActivity;
import com.minotix.canalclima.activities.base.BaseActivity;
import com.minotix.canalclima.fragments.AlertsFragment;
import com.minotix.canalclima.fragments.HelpFragment;
import com.minotix.canalclima.fragments.HomeFragment;
import com.minotix.canalclima.fragments.LastAlertsFragment;
import com.minotix.canalclima.fragments.MapAlertsFragment;
import com.minotix.canalclima.fragments.MenuLeftSlidingFragment;
import com.minotix.canalclima.fragments.PageHomeFragment;
import com.minotix.canalclima.fragments.PageHoursWeatherFragment;
import com.minotix.canalclima.fragments.SettingsFragment;
import com.minotix.canalclima.fragments.TermsUseFragment;
import com.minotix.canalclima.fragments.UsePolicyFragment;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Help/terms/privacy, the side menus, the alternative home, redeeming points. */
@RunWith(RobolectricTestRunner.class)
public class MenusJobsTest {

    /** The screen of each menu entry, entry 1 first. */
    private static final Class<?>[] SCREENS = {HomeFragment.class, MapAlertsFragment.class, AlertsFragment.class,
            LastAlertsFragment.class, HelpFragment.class, TermsUseFragment.class, UsePolicyFragment.class,
            SettingsFragment.class};

    /**
     * Set by startHome, and also by the sliding-menu test for each Home it builds; the helper
     * methods all read it.
     */
    private Activity home;

    private String uid() {
        // The uid comes from the user info that login stored in shared preferences.
        return SharedPreferencesHelper.getInfoUser(RuntimeEnvironment.getApplication()).get("UID");
    }

    private void logInWithFix() {
        // External storage is reported as mounted before the screens start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.setFix(4.61, -74.08);
        TestSupport.newLoggedInUser("Menus");
        // The country code is set directly on the Singleton, so the screens have it without
        // waiting for a lookup.
        Singleton.getInstance().setCodigo("CO");
    }

    private Activity startHome() {
        logInWithFix();
        // the launcher stores the fix that Home's screens read
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets Home's first screen attach before the test looks at it.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private View bar(int id) {
        return home.getActionBar().getCustomView().findViewById(id);
    }

    private View drawerMenu() {
        // The drawer's visibility is read from the list's parent container, not from the list
        // itself.
        return (View) home.findViewById(R.id.list_menu_custom).getParent();
    }

    private Fragment shown() {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title() {
        return ((TextView) bar(R.id.lab_title)).getText().toString();
    }

    private void tapItem(int position) {
        // The menu icon toggles the drawer, so callers must start with it closed or this tap would
        // close it.
        bar(R.id.ic_menu).performClick();
        assertEquals(View.VISIBLE, drawerMenu().getVisibility());
        ((ListView) home.findViewById(R.id.list_menu_custom)).performItemClick(null, position, position);
        // as a user, waits for the screen's loading dialog to close before the next tap
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks the view tree depth first, returning true as soon as any TextView shows exactly the
     * text.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String next(Activity from) {
        // Consumes the next started activity and returns its class name, or null when nothing was
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void drawerOpensEachItemWithItsTitleAndCloses() {
        startHome();
        assertTrue(shown() instanceof HomeFragment);
        // Two taps on the menu icon open and then close the drawer.
        bar(R.id.ic_menu).performClick();
        assertEquals(View.VISIBLE, drawerMenu().getVisibility());
        bar(R.id.ic_menu).performClick();
        assertEquals(View.GONE, drawerMenu().getVisibility());

        String[] titles = home.getResources().getStringArray(R.array.titleArray);
        // Positions 2 to 8 are visited in order; each must show SCREENS[position - 1] with
        // titles[position - 1] and close the drawer.
        for (int position = 2; position <= 8; position++) {
            tapItem(position);
            assertEquals(SCREENS[position - 1], shown().getClass());
            assertEquals(titles[position - 1], title());
            assertEquals(View.GONE, drawerMenu().getVisibility());
        }
        Fragment settings = shown();
        // Tapping Settings while it is already shown keeps the same fragment instance instead of
        // replacing it.
        tapItem(8);
        assertSame(settings, shown());
        assertEquals(View.GONE, drawerMenu().getVisibility());

        tapItem(1);
        assertTrue(shown() instanceof HomeFragment);
        // Back from another screen returns to Home, whose title is the first entry of pagesHome.
        tapItem(4);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(home.getResources().getStringArray(R.array.pagesHome)[0], title());
    }

    /** Home's pages, in the activity's fragment manager or in a fragment's own. */
    private List<Fragment> homePages() {
        List<Fragment> pages = new ArrayList<>();
        // Pages may sit in the activity's manager or in a fragment's child manager, so both levels
        // are collected before filtering by page type.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            pages.add(f);
            pages.addAll(f.getChildFragmentManager().getFragments());
        }
        pages.removeIf(f -> !(f instanceof PageHomeFragment || f instanceof PageHoursWeatherFragment));
        return pages;
    }

    @Test
    public void homeLeftAndOpenedAgainKeepsOnlyTheShownHomesPages() {
        startHome();
        List<Fragment> left = homePages();
        // Home shows two pages; after leaving and coming back, the old two must all be detached
        // while exactly two new ones are present.
        assertEquals(2, left.size());
        tapItem(5);
        tapItem(1);
        for (Fragment page : left) {
            assertFalse(page.isAdded());
        }
        assertEquals(2, homePages().size());
    }

    @Test
    public void actionBarButtonsActAsTheMenuSays() throws Exception {
        startHome();
        // Home's action bar shows its home group, and the search icon opens the city search.
        assertEquals(View.VISIBLE, bar(R.id.linear_home).getVisibility());
        bar(R.id.img_search).performClick();
        assertEquals(SearchCityActivity.class.getName(), next(home));

        // An alert is posted at the fix so the map has a marker beside the user's location.
        postAlert(uid());
        tapItem(2);
        assertEquals(View.VISIBLE, bar(R.id.linear_map).getVisibility());
        assertEquals(View.GONE, bar(R.id.linear_home).getVisibility());
        // once the map shows an alert beside my location, the list opens
        MapFragment map = (MapFragment) home.getFragmentManager().findFragmentById(R.id.frag_map);
        // More than one marker means the alert is shown as well as the user's own location.
        TestSupport.waitFor(() -> map.getMap().getMarkers().size() > 1);
        bar(R.id.lab_list).performClick();
        assertEquals(ListMapAlertActivity.class.getName(), next(home));

        tapItem(3);
        // Only the My Alerts screen shows the settings icon, which opens profile editing; on Help
        // it is hidden again.
        assertEquals(View.VISIBLE, bar(R.id.img_settings).getVisibility());
        bar(R.id.img_settings).performClick();
        assertEquals(ModifyProfileActivity.class.getName(), next(home));
        tapItem(5);
        assertEquals(View.GONE, bar(R.id.img_settings).getVisibility());
    }

    @Test
    public void helpPagerTermsAndPrivacyShow() {
        startHome();
        tapItem(5);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_images);
        // The help pager has three pages, and the first shows the help_1 drawable.
        assertEquals(3, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        assertEquals(R.drawable.help_1, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertTrue(home.findViewById(R.id.indicator).isShown());
        // After moving to the last page, any built child may hold help_3, so all of them are
        // checked.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        boolean last = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            last |= shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.help_3;
        }
        assertTrue(last);

        tapItem(6);
        // Terms and privacy are found by searching each fragment's view tree for the full text of
        // their string resources.
        assertTrue(showsText(shown().getView(), home.getString(R.string.lab_terms_use_text)));
        tapItem(7);
        assertTrue(showsText(shown().getView(), home.getString(R.string.lab_use_policy_text)));
    }

    @Test
    public void slidingMenuEntriesOpenTheirScreensWithTheirTitles() {
        logInWithFix();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InicioClimazeActivity.class);
        BaseActivity screen = Robolectric.buildActivity(InicioClimazeActivity.class, intent).setup().get();
        // The alternative home carries the sliding menu fragment in its menu frame.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuLeftSlidingFragment);

        String[] titles = screen.getResources().getStringArray(R.array.titleArray);
        for (int position = 1; position <= 8; position++) {
            // A fresh list screen is built for each entry, because tapping an entry finishes the
            // screen it was tapped on.
            BaseActivity list = Robolectric.buildActivity(ListMapAlertActivity.class).setup().get();
            assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuLeftSlidingFragment);
            list.toggle();
            ((ListView) list.findViewById(R.id.list_menu_custom)).performItemClick(null, position, position);
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertTrue(list.isFinishing());
            // Entries 1 and 8 start Home and Configuraciones directly, so they are only checked by
            // class.
            if (position == 1 || position == 8) {
                assertEquals((position == 1 ? HomeActivity.class : ConfiguracionesActivity.class).getName(),
                        opened.getComponent().getClassName());
                continue;
            }
            // For every other entry, Home is built from the started Intent and must show that
            // entry's screen and title.
            home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(SCREENS[position - 1], shown().getClass());
            assertEquals(titles[position - 1], title());
        }
        // The Configuraciones screen hosts SettingsFragment in its own frame.
        Activity settings = Robolectric.buildActivity(ConfiguracionesActivity.class).setup().get();
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.frame_configuraciones) instanceof SettingsFragment);
    }

    private static void postAlert(String uid) throws Exception {
        // A 40x40 PNG is encoded in memory to serve as the alert picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.weather-service.example/subida/crear_alerta_foto/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0");
        // The multipart body is built by hand: each field is a part under boundary B0, then the
        // file part named alerta, then the closing "--B0--".
        StringBuilder b = new StringBuilder();
        String[][] fields = {{"uid", uid}, {"id_tipo", "1"}, {"latitud", "4.61"}, {"longitud", "-74.08"}, {"codpais", "CO"}};
        for (String[] f : fields) {
            b.append("--B0\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        b.append("--B0\r\nContent-Disposition: form-data; name=\"alerta\"; filename=\"a.png\"\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes("UTF-8"));
            out.write(png.toByteArray());
            out.write("\r\n--B0--\r\n".getBytes("UTF-8"));
        }
        // Reading the response makes the request actually complete before the test goes on.
        c.getInputStream().close();
    }

    @Test
    public void alternativeHomeShowsTheWeatherAndAlertsRetriesAndOpensItsScreens() throws Exception {
        logInWithFix();
        postAlert(uid());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // With the climate service reported down while the screen starts, the retry button
        // appears; finally clears the property whatever happens.
        System.setProperty("stub.down", "climate");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InicioClimazeActivity.class);
        Activity screen;
        View retry;
        try {
            screen = Robolectric.buildActivity(InicioClimazeActivity.class, intent).setup().get();
            retry = screen.findViewById(R.id.but_try_again);
            TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        } finally {
            System.clearProperty("stub.down");
        }
        ImageView alert = (ImageView) screen.findViewById(R.id.img_alert_one);
        // The alert image loads on its own, so this wait lets time pass until it has a drawable.
        TestSupport.waitWhileTimePasses(() -> alert.getDrawable() != null);

        TextView city = (TextView) screen.findViewById(R.id.lab_city);
        // Retrying hides the button and loads Bogotá with a °C temperature, which is also saved as
        // the home info.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        TestSupport.waitFor(() -> "Bogotá".equals(city.getText().toString()));
        assertTrue(((TextView) screen.findViewById(R.id.lab_temperature)).getText().toString().endsWith("°C"));
        assertEquals("Bogotá", SharedPreferencesHelper.getHomeInfo(screen).getNameCity());

        screen.findViewById(R.id.but_create_alert).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // The "with photo" choice starts the photo screen with a true "photo" extra, and tapping
        // the climate image opens the climate detail.
        choice.findViewById(R.id.btn_with_photo).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateAlertPhotoActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("photo", false));
        screen.findViewById(R.id.img_climate).performClick();
        assertEquals(DetailClimateActivity.class.getName(), next(screen));
    }

    @Test
    public void redeemPointsOpensFromMyAlertsAndBackCloses() {
        startHome();
        tapItem(3);
        // My Alerts, entry 3, holds the points area that opens the redeem screen; its back label
        // finishes that screen.
        home.findViewById(R.id.linear_points).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RendemPointActivity.class.getName(), intent.getComponent().getClassName());
        Activity points = Robolectric.buildActivity(RendemPointActivity.class, intent).setup().get();
        assertNotNull(points.findViewById(R.id.list_rendem));
        points.findViewById(R.id.lab_back).performClick();
        assertTrue(points.isFinishing());
    }
}
