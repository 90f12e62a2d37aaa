/*
 * Robolectric tests of the AdTwig library against the ad data the tests serve, with ShadowMovie
 * standing in for GIF decoding. They cover the Home banner space, image, GIF, text, listing,
 * carrousel and splash ads, and the banner size buckets. A tap is judged by counting the library's
 * log lines with tag "Errores": one "Url Hit" line naming the campaign and one "Codigo Respuesta:
 * 200" line. Tests that expect an empty container rely on the library running its tasks one after
 * another. They start a second request and wait for that one, so the first has ended by the time
 * its container is checked.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotix.AdTwigLibrary.AdTwigLibrary;
import com.minotix.AdTwigLibrary.utils.SizeBanner;
import com.minotix.AdTwigLibrary.utils.Util;
import com.minotix.canalclima.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.host.ShadowMovie;

/** AdTwig ads from the ad stand-in (stubs/data/ads.csv) in the app's banner space and the library's starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class AdsJobsTest {

    /**
     * A campaign's link is this base plus "<id>.html", and its GIF is this base plus "<id>.gif".
     */
    private static final String BANNERS = "http://secure.adservice.example/WebServices/banners/";
    /**
     * A bare Activity that hosts the built views and receives the ACTION_VIEW intents that taps
     * start.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.startServers();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The app's log lines of the ad library's hits (tag "Errores") that match the pattern. */
    private static int hitLogs(String regex) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Errores")) {
            // matches() tests the whole message, so a pattern has to cover the full line.
            n += item.msg.matches(regex) ? 1 : 0;
        }
        return n;
    }

    /** Taps, then waits until the app has sent one hit for the campaign and logged the service's 200 for it. */
    private static void tapSendsOneHit(String id, Runnable tap) {
        // The "&" on each side pins the exact id, so a hit for "11" does not count as a hit for
        // "1".
        String sent = "Url Hit: .*&publicidadID=" + id + "&.*";
        int before = hitLogs(sent);
        int answered = hitLogs("Codigo Respuesta: 200");
        tap.run();
        // Waits for exactly one more 200 answer, then checks that exactly one more hit was sent
        // for this campaign.
        TestSupport.waitFor(() -> hitLogs("Codigo Respuesta: 200") == answered + 1);
        assertEquals(before + 1, hitLogs(sent));
    }

    private AdTwigLibrary library(String type, String space) {
        AdTwigLibrary adTwig = new AdTwigLibrary(activity);
        // Any key is accepted, since the tests serve the ads themselves.
        adTwig.setKeyApp("test-key");
        adTwig.setAdvertiseType(type);
        adTwig.setSpace(space);
        return adTwig;
    }

    private LinearLayout banner(String type, String space) {
        LinearLayout container = new LinearLayout(activity);
        library(type, space).startAdTwig(container);
        return container;
    }

    private void assertOpened(String link) {
        // Consumes the intent, so each tap's link is checked only once.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void homeBannerSpaceShowsTheServicesAd() {
        // The position is set before login and Home start, because both read it.
        TestSupport.setFix(4.61, -74.08);
        String email = "ads" + System.nanoTime() + "@mail.example";
        TestSupport.signUp("Ads", email, "secret1");
        Intent intent = TestSupport.logIn(email, "secret1");
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        LinearLayout space = (LinearLayout) home.findViewById(R.id.linear_adtwig);
        // Ads load in the background, so the test waits for the first child to appear.
        TestSupport.waitFor(() -> space.getChildCount() > 0);
        View ad = space.getChildAt(0);
        // Space 1 holds the image ad 11 and the text ads 12 and 15; the service gives the least shown one.
        if (ad instanceof ImageView) {
            assertNotNull(((BitmapDrawable) ((ImageView) ad).getDrawable()).getBitmap());
        } else {
            String text = ((TextView) ad.findViewById(R.id.adText)).getText().toString();
            assertTrue(text, text.equals("Viaje tranquilo: seguro de viaje desde hoy")
                    || text.equals("Paraguas a domicilio en su ciudad"));
        }
        // The space holds a single ad, not one per matching campaign.
        assertEquals(1, space.getChildCount());
    }

    @Test
    public void imageAndGifAdsShowSizedAndATapSendsTheHitAndOpensTheLink() {
        // Both the advertise type and the space are passed as strings.
        LinearLayout image = banner("1", "1");
        LinearLayout gif = banner("4", "4");
        TestSupport.waitFor(() -> image.getChildCount() > 0 && gif.getChildCount() > 0);

        ImageView picture = (ImageView) image.getChildAt(0);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        // The picture's bounds must match what the library computes for this display.
        SizeBanner size = Util.getSizeBanner(activity);
        assertEquals(size.getMaxWidth(), picture.getMaxWidth());
        assertEquals(size.getMaxHeigth(), picture.getMaxHeight());
        tapSendsOneHit("11", picture::performClick);
        assertOpened(BANNERS + "11.html");

        // The GIF is shown by a WebView that loads it again (the GifMovieView built beside it is never added).
        assertEquals(1, gif.getChildCount());
        WebView web = (WebView) gif.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadData().data.contains(BANNERS + "14.gif"));
        // A bare ACTION_UP at (5, 5) is enough for the WebView to report the tap.
        tapSendsOneHit("14", () -> web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
        assertOpened(BANNERS + "14.html");
    }

    @Test
    public void textAdsShowTheirTextAndOnlyALinkedOneOpensItsLink() {
        // Type 6 is the text ad with a link and type 5 the plain one; both come from space 1.
        LinearLayout linked = banner("6", "1");
        LinearLayout plain = banner("5", "1");
        // Pattern 1 is the image ad "Paraguas": only the whole criterion, spaces and all, finds text ad 15.
        LinearLayout found = new LinearLayout(activity);
        AdTwigLibrary search = library("1", "1");
        search.setCriteria("Paraguas a domicilio");
        // Listing with a criterion searches the ads, while startAdTwig picks one.
        search.startListingAdTwig(found);
        TestSupport.waitFor(() -> linked.getChildCount() > 0 && plain.getChildCount() > 0 && found.getChildCount() > 0);
        assertEquals("Paraguas a domicilio en su ciudad",
                ((TextView) found.getChildAt(0).findViewById(R.id.adText)).getText().toString());

        View linkedAd = linked.getChildAt(0);
        assertEquals("Paraguas a domicilio en su ciudad", ((TextView) linkedAd.findViewById(R.id.adText)).getText().toString());
        ImageView icon = (ImageView) linkedAd.findViewById(R.id.adImage);
        // A linked text ad shows the btn_enlace icon as its cue.
        assertEquals(R.drawable.btn_enlace, shadowOf(icon.getDrawable()).getCreatedFromResId());
        tapSendsOneHit("15", linkedAd::performClick);
        assertOpened(BANNERS + "15.html");

        View plainAd = plain.getChildAt(0);
        assertEquals("Viaje tranquilo: seguro de viaje desde hoy",
                ((TextView) plainAd.findViewById(R.id.adText)).getText().toString());
        assertNull(((ImageView) plainAd.findViewById(R.id.adImage)).getDrawable());
        // performClick returning false shows no click listener is set, so a plain text ad starts
        // nothing.
        assertFalse(plainAd.performClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAdForTheRequestLeavesTheContainerEmpty() {
        // Type and space "99" have no ad.
        LinearLayout none = banner("99", "99");
        // The library's tasks run one after another: once the next request is shown, the first has ended.
        LinearLayout next = banner("1", "1");
        TestSupport.waitFor(() -> next.getChildCount() > 0);
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void gifAdWhosePictureFailsLeavesTheContainerEmpty() {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Collects crashes from any thread, so an exception in the library's task fails the test
        // instead of going unseen; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The "pictures" service fails, so the GIF cannot be loaded.
        System.setProperty("stub.down", "pictures");
        try {
            LinearLayout gif = banner("4", "4");
            // The tasks run one after another: once the text ad shows, the GIF's task has ended.
            LinearLayout next = banner("5", "1");
            TestSupport.waitFor(() -> next.getChildCount() > 0);
            assertEquals(0, gif.getChildCount());
        } finally {
            System.clearProperty("stub.down");
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Checked after the restore, so the old handler is back even when this assertion fails.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void carrouselShowsItsAdOrItsDefaultAndTapsSendTheHit() {
        ImageView image = new ImageView(activity);
        TextView caption = new TextView(activity);
        AdTwigLibrary carrousel = library("2", "2");
        // The drawable and caption given here are the fallback shown when no ad comes back.
        carrousel.startCarrouselAdTwig(image, caption, R.drawable.ic_moon, "Sin publicidad");
        ImageView defaultImage = new ImageView(activity);
        TextView defaultCaption = new TextView(activity);
        // Type and space "98" have no ad, so these views must get the fallback.
        library("98", "98").startCarrouselAdTwig(defaultImage, defaultCaption, R.drawable.ic_moon, "Sin publicidad");
        TestSupport.waitFor(() -> caption.length() > 0 && defaultCaption.length() > 0);

        assertEquals("Botas de lluvia", caption.getText().toString());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(Collections.emptyList(), TestSupport.mainThreadConnections(() -> {
            tapSendsOneHit("13", image::performClick);
            // setIconCarrouselHit sends the same campaign's hit as a tap on the image.
            tapSendsOneHit("13", carrousel::setIconCarrouselHit);
        }));

        assertEquals("Sin publicidad", defaultCaption.getText().toString());
        assertEquals(R.drawable.ic_moon, shadowOf(defaultImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void splashAdFollowsTheScreenHeight() {
        // The splash campaigns have no link ("0"): a tap sends the hit and opens nothing, as no activity views "0".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int[] heights = {800, 480, 320, 400};
        // Heights pair with campaigns: 800 gives 22, 480 gives 23, and both 320 and 400 give 24,
        // so 400 falls in the lowest bucket.
        String[] campaigns = {"22", "23", "24", "24"};
        LinearLayout[] splash = new LinearLayout[4];
        for (int i = 0; i < 4; i++) {
            splash[i] = new LinearLayout(activity);
            // The type is null; the splash ad is chosen by the height argument, not by the
            // display.
            library(null, "3").startSplashAdTwig(splash[i], heights[i]);
        }
        // Waiting only on the last container assumes the tasks finish in order, as the other tests
        // do.
        TestSupport.waitFor(() -> splash[3].getChildCount() > 0);
        for (int i = 0; i < 4; i++) {
            View ad = splash[i].getChildAt(0);
            tapSendsOneHit(campaigns[i], ad::performClick);
        }
    }

    @Test
    public void bannerSizeFollowsTheDisplayHeightBuckets() {
        // Each case is {display height in dp, expected max width, expected max height}; at mdpi
        // one dp is one px, so a height of 319 gives 240 by 38.
        int[][] cases = {{1000, 1080, 169}, {700, 720, 113}, {480, 480, 75}, {320, 320, 50}, {319, 240, 38}};
        for (int[] c : cases) {
            // The qualifiers are set before the activity is built, so the new activity sees that
            // display.
            RuntimeEnvironment.setQualifiers("w320dp-h" + c[0] + "dp-mdpi");
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            SizeBanner size = Util.getSizeBanner(a);
            assertEquals("height " + c[0], c[1], size.getMaxWidth());
            assertEquals("height " + c[0], c[2], size.getMaxHeigth());
        }
    }
}
