package com.minotix.canalclima;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.minotix.canalclima.activities.LoginActivity;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServers;

/** Shared steps of the job tests: the device's location fix and waiting for the app's requests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Gives the device a GPS fix, as a phone with location on would have. */
    public static LocationManager setFix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return lm;
    }

    /**
     * Runs the main looper until the condition holds (the app's HTTP answers arrive on it). It runs the
     * queue every millisecond: loopj 1.4.4 holds a response handler only weakly while its answer waits in
     * the main queue, and a garbage collection meanwhile drops the answer.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /**
     * waitFor with the device's clock moving on between checks, as time passes on a phone: Picasso hands
     * its finished pictures to the views in batches after a delay of that clock.
     */
    public static void waitWhileTimePasses(Callable<Boolean> condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The launcher with a fix stores the location and opens Login; answers the Login screen. */
    public static Activity startLogin() {
        setFix(4.61, -74.08);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Runs the action; answers the addresses it connected to from the main thread (a device forbids that). */
    public static List<String> mainThreadConnections(Runnable action) {
        ProxySelector old = ProxySelector.getDefault();
        List<String> onMain = new ArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    onMain.add(uri.toString());
                }
                return old.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                old.connectFailed(uri, address, e);
            }
        });
        try {
            action.run();
        } finally {
            ProxySelector.setDefault(old);
        }
        return onMain;
    }

    /** Starts the stand-in servers (once per JVM). */
    public static void startServers() {
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A GET to the app's web service, as a test's own call; answers the body. */
    public static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://app.forecast.example/servicio/" + path).openConnection();
            InputStream in = c.getInputStream();
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates an account on the web service (the server's own sign-up, not a screen of the app). */
    public static void signUp(String name, String email, String password) {
        get("crearusuario/" + name + "/" + email + "/" + Util.md5(password) + "/CO/-/cc/4.6/-74.1//es");
    }

    /** Logs in through the app's login screen and answers the screen it opened (HomeActivity). */
    public static Intent logIn(String email, String password) {
        startServers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.txt_email)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.but_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs up a new user and logs in with it; answers the user's id. */
    public static String newLoggedInUser(String name) {
        startServers();
        String email = name.toLowerCase() + System.nanoTime() + "@mail.example";
        signUp(name, email, "secret1");
        logIn(email, "secret1");
        return SharedPreferencesHelper.getInfoUser(RuntimeEnvironment.getApplication()).get("UID");
    }
}
