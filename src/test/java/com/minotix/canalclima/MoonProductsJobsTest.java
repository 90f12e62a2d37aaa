/*
 * Tests that the moon cycle screen and its tips, and the products and services list, show what the
 * stub service returns for the same request. homeShowing signs up a new user, logs in, builds Home
 * from the login's Intent and swaps the given fragment into the content frame. Each assertion
 * fetches the expected JSON itself through served, so the test and the app read the same data.
 * Other tests check that loading dialogs close when the service is down, and that the adapters
 * drop entries missing a field.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.SeeTipsActivity;
import com.minotix.canalclima.adapter.ListProductsAdapter;
import com.minotix.canalclima.adapter.ListTipsAdapter;
import com.minotix.canalclima.fragments.MoonCycleFragment;
import com.minotix.canalclima.fragments.ProductsServicesFragment;
import com.minotix.canalclima.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The moon cycle and tips, and products and services, shown in Home's content frame as menuizq shows fragments. */
@RunWith(RobolectricTestRunner.class)
public class MoonProductsJobsTest {

    /**
     * The language of the default locale with a leading slash, for example "/es" for Spanish,
     * appended to each service path so the test's own request matches the language form of the
     * path.
     */
    private static final String LANG = "/" + Locale.getDefault().getLanguage();

    /** A new user logs in, Home opens with the Intent the login sent, and the fragment replaces its content frame. */
    private Activity homeShowing(Fragment fragment) {
        TestSupport.setFix(4.61, -74.08);
        TestSupport.startServers();
        // nanoTime makes each address unique, so repeated sign-ups against the same running
        // servers never collide with an existing account.
        String email = "luna" + System.nanoTime() + "@mail.example";
        TestSupport.signUp("Luna", email, "secret1");
        Intent intent = TestSupport.logIn(email, "secret1");
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Runs the committed replace now, so the fragment's getView() is non-null once this method
        // returns.
        home.getFragmentManager().executePendingTransactions();
        return home;
    }

    /**
     * The UID the login stored in shared preferences; it is part of every user-specific service
     * path below.
     */
    private static String uid() {
        return SharedPreferencesHelper.getInfoUser(RuntimeEnvironment.getApplication()).get("UID");
    }

    /** The service's result_object for a path, as the test's own request. */
    private static JSONArray served(String path) throws Exception {
        return new JSONObject(TestSupport.get(path)).getJSONArray("result_object");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void moonPhaseShownAndLabSeeTipsListsThatPhasesTips() throws Exception {
        MoonCycleFragment moon = MoonCycleFragment.newInstance();
        Activity home = homeShowing(moon);
        View view = moon.getView();
        // Waits until the moon image holds a BitmapDrawable, so the download and the phase label
        // have both finished before the label is compared.
        TestSupport.waitWhileTimePasses(() -> ((ImageView) view.findViewById(R.id.img_moon)).getDrawable() instanceof BitmapDrawable);
        // The first entry of result_object is taken as the current phase; its fase is the label
        // text and its id_fase the key for the tips.
        JSONObject phase = served("verFaseActual/" + uid() + LANG).getJSONObject(0);
        assertEquals(phase.getString("fase"), text(view, R.id.lab_cycle));

        view.findViewById(R.id.lab_see_tips).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SeeTipsActivity.class.getName(), next.getComponent().getClassName());
        // The tip screen gets the phase through the idCycle extra, so id_fase from the service
        // must travel unchanged.
        assertEquals(phase.getString("id_fase"), next.getStringExtra("idCycle"));

        Activity tips = Robolectric.buildActivity(SeeTipsActivity.class, next).setup().get();
        JSONArray expected = served("verTipsFase/" + uid() + "/" + phase.getString("id_fase") + LANG);
        ListView list = (ListView) tips.findViewById(R.id.list_tips);
        // getChildAt(0) below needs a laid-out row, not just a filled adapter, so this waits for a
        // child view.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(expected.length(), list.getAdapter().getCount());
        View row = list.getChildAt(0);
        JSONObject first = expected.getJSONObject(0);
        // The number label shows the tip id followed by a colon, for example id "7" gives "7:".
        assertEquals(first.getString("id") + ":", text(row, R.id.lab_number_tip));
        assertEquals(first.getString("titulo"), text(row, R.id.lab_titulo));
        assertEquals(first.getString("tip"), text(row, R.id.lab_content));

        tips.findViewById(R.id.lab_back).performClick();
        assertTrue(tips.isFinishing());
    }

    @Test
    public void tipsWithTheServiceDownHideTheDialog() {
        TestSupport.startServers();
        // Set before the activity is built so its very first request already fails; cleared in
        // finally so it cannot leak into later tests.
        System.setProperty("stub.down", "app");
        try {
            Robolectric.buildActivity(SeeTipsActivity.class, new Intent().putExtra("idCycle", "1")).setup();
            // The latest dialog is the loading dialog; the test passes only once it is hidden
            // although the request failed.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void productsAndServicesListed() throws Exception {
        ProductsServicesFragment products = ProductsServicesFragment.newInstance();
        homeShowing(products);
        ListView list = (ListView) products.getView().findViewById(R.id.list_products);
        // Both a row and a downloaded product image are awaited, so the row's text and picture
        // come from a finished load.
        TestSupport.waitWhileTimePasses(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.img_product)).getDrawable() instanceof BitmapDrawable);
        JSONArray expected = served("productosyservicios/" + LANG);
        assertEquals(expected.length(), list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(expected.getJSONObject(0).getString("titulo"), text(row, R.id.lab_title));
        assertEquals(expected.getJSONObject(0).getString("descripcion"), text(row, R.id.lab_description));
    }

    @Test
    public void moonAndProductsCloseTheirLoadingDialogWhenTheServiceIsDown() {
        // A plain Fragment fills the frame first, so Home's own startup requests finish with the
        // service still up before it is taken down.
        Activity home = homeShowing(new Fragment());
        System.setProperty("stub.down", "app");
        try {
            for (Fragment screen : new Fragment[] {MoonCycleFragment.newInstance(), ProductsServicesFragment.newInstance()}) {
                home.getFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
                home.getFragmentManager().executePendingTransactions();
                Dialog loading = ShadowDialog.getLatestDialog();
                // The loading dialog must already be showing right after the transaction, before
                // the failed response is handled and hides it.
                assertTrue(loading.isShowing());
                TestSupport.waitFor(() -> !loading.isShowing());
            }
        } finally {
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void entriesMissingAFieldAreSkippedAndTheRestKeptInOrder() throws Exception {
        // A bare Activity is enough, since the adapters here only need a Context and the JSON.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray tips = new JSONArray("[{\"id\":\"1\",\"titulo\":\"A\",\"tip\":\"a\"},{\"id\":\"2\",\"titulo\":\"B\"},"
                + "{\"id\":\"3\",\"titulo\":\"C\",\"tip\":\"c\"}]");
        ListTipsAdapter tipsAdapter = new ListTipsAdapter(activity, tips);
        // The second tip lacks "tip", so three entries give two items, and the entry after the gap
        // becomes item 1 with id "3".
        assertEquals(2, tipsAdapter.getCount());
        assertEquals("3", tipsAdapter.getItem(1).getId());
        JSONArray products = new JSONArray("[{\"titulo\":\"A\",\"descripcion\":\"a\"},"
                + "{\"titulo\":\"B\",\"descripcion\":\"b\",\"imagen\":\"http://app.forecast.example/imagenes/b.png\"}]");
        ListProductsAdapter productsAdapter = new ListProductsAdapter(activity, products);
        // The first product lacks "imagen", so only "B" is kept, at index 0.
        assertEquals(1, productsAdapter.getCount());
        assertEquals("B", productsAdapter.getItem(0).getTitulo());
    }
}
