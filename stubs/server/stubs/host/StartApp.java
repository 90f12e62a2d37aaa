package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.minotix.canalclima.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServers;

/**
 * Stand-in for the device: starts the app under Robolectric at its launcher, SplashScreenActivity, with
 * the stand-in servers up and a GPS fix (-Dfix=lat,lon, default Bogota), and prints the screen it reached.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        String[] fix = System.getProperty("fix", "4.60971,-74.08175").split(",");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(fix[0]));
        location.setLongitude(Double.parseDouble(fix[1]));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("Screen reached: " + splash.getClass().getSimpleName() + " (no location: settings alert)");
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(screen, next).setup();
        System.out.println("Screen reached: " + screen.getSimpleName());
    }
}
