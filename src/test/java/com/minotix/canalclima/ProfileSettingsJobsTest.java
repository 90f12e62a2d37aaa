/*
 * Tests modifying the profile and the settings screen against the stub servers. openHome signs up
 * and logs in a new user with mounted external storage, and waits for the profile picture file;
 * openModifyProfile then reaches the profile screen through the side menu and the action bar.
 * Password tests type into the two fields and check toasts and a later login; the picture test
 * answers camera and gallery requests with generated PNG files, with MediaProvider supplying the
 * camera's output Uri, and checks the upload and the square saved copy. The settings test checks
 * the suggestion mail chooser and a logout that ends in a process exit, which a SecurityManager
 * intercepts.
 */
package com.minotix.canalclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.minotix.canalclima.activities.HomeActivity;
import com.minotix.canalclima.activities.LoginActivity;
import com.minotix.canalclima.activities.ModifyProfileActivity;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Modify profile (password, photo) and settings (suggestion, logout). */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobsTest {

    /**
     * Set by openHome and reused by later logins; home is the activity that menu() and the
     * settings test click through.
     */
    private String email;
    private Activity home;

    /**
     * Pictures/Climaze/profile.png in public external storage: the file login fills and logout
     * must remove.
     */
    private static File savedPicture() {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Climaze"), "profile.png");
    }

    /**
     * The device's media provider, as far as the platform uses it for a camera request of an app
     * with an old target: the file the app names is scanned into a content Uri for the camera.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the list of named files and the Uri numbers handed out keep growing across
         * tests in one JVM; numbering stays consistent because both directions use the same list.
         */
        private static final List<String> FILES = new ArrayList<String>();

        /**
         * Maps a Uri from call back to its file: the last segment is 1-based, so ".../file/1"
         * reads FILES.get(0).
         */
        static File file(Uri uri) {
            return new File(FILES.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            FILES.add(arg);
            Bundle out = new Bundle();
            // The number is the list size after adding, so the first path gives ".../file/1", the
            // second ".../file/2".
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + FILES.size()));
            return out;
        }

        // The rest of the provider is not used by the platform here.
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity openHome() {
        // Marks external storage mounted so the picture under the Pictures directory can be
        // written and read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.setFix(4.61, -74.08);
        TestSupport.startServers();
        email = "perfil" + System.nanoTime() + "@mail.example";
        TestSupport.signUp("Perfil", email, "secret1");
        home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn(email, "secret1")).setup().get();
        // Login is followed by writing the profile picture; waiting for the file keeps later reads
        // and the deletion check at logout from racing that write.
        TestSupport.waitFor(() -> savedPicture().exists());
        return home;
    }

    private void menu(int position) {
        home.getActionBar().getCustomView().findViewById(R.id.ic_menu).performClick();
        ((ListView) home.findViewById(R.id.list_menu_custom)).performItemClick(null, position, position);
        // Runs the work the item click posted, so the chosen screen and its action bar are in
        // place before the caller clicks on them.
        ShadowLooper.idleMainLooper();
    }

    /** My alerts (menu item 3), then its action bar img_settings. */
    private Activity openModifyProfile() {
        openHome();
        menu(3);
        // img_settings is looked up on the action bar the menu choice installed, so menu(3) must
        // run first.
        home.getActionBar().getCustomView().findViewById(R.id.img_settings).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ModifyProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ModifyProfileActivity.class, next).setup().get();
    }

    private static void changePassword(Activity profile, String password, String confirm) {
        ((EditText) profile.findViewById(R.id.txt_password)).setText(password);
        ((EditText) profile.findViewById(R.id.txt_verify_password)).setText(confirm);
        profile.findViewById(R.id.btn_change_pass).performClick();
    }

    private static String uid() {
        return SharedPreferencesHelper.getInfoUser(org.robolectric.RuntimeEnvironment.getApplication()).get("UID");
    }

    /**
     * Fills every pixel with one color so the PNG has real content of a known size for the crop
     * check.
     */
    private static void writePicture(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        // The camera file may sit in a directory that does not exist yet, so parents are created
        // before writing.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /** Answers a picture request the way the camera or the gallery would, then waits for the upload. */
    private String pickPicture(Activity profile, int button, String lastFoto) throws Exception {
        profile.findViewById(R.id.btn_change_photo).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(button).performClick();
        // Both buttons start an activity for a result; the recorded request is answered below with
        // receiveResult.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        Intent result = null;
        if (button == R.id.buttonTake) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera writes to the Uri passed in EXTRA_OUTPUT and returns no data, so result
            // stays null; 640x480 is wider than tall.
            writePicture(MediaProvider.file(output), 640, 480);
        } else {
            // The gallery request is a wrapper whose EXTRA_INTENT holds the ACTION_PICK; the
            // picked file is 300x500, taller than wide.
            Intent pick = request.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File gallery = new File(profile.getCacheDir(), "gallery" + System.nanoTime() + ".png");
            writePicture(gallery, 300, 500);
            result = new Intent().setData(Uri.fromFile(gallery));
        }
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, result);
        // A one-element array lets the lambda hand the value out, since locals it captures must be
        // effectively final.
        String[] foto = new String[1];
        TestSupport.waitFor(() -> {
            String perfil = TestSupport.get("perfil/" + uid());
            // Replaces the whole body with the foto field's value; without a match the body stays
            // unchanged and the contains check keeps the wait going.
            foto[0] = perfil.replaceAll(".*\"foto\":\"([^\"]*)\".*", "$1");
            // The new name must differ from lastFoto, so the second upload in a test has to
            // produce a new avatar name.
            return foto[0].contains("avatar/" + uid() + "_") && !foto[0].equals(lastFoto);
        });
        TestSupport.waitFor(() -> "Subio".equals(ShadowToast.getTextOfLatestToast()));
        BufferedImage saved = ImageIO.read(savedPicture());
        // Both inputs, one landscape and one portrait, must end up square with a width of
        // Util.getSizeDisplay(profile, 101).
        assertEquals(Util.getSizeDisplay(profile, 101), saved.getWidth());
        assertEquals(saved.getWidth(), saved.getHeight());
        return foto[0];
    }

    @Test
    public void modifyProfileShowsTheUserAndChangesThePassword() {
        Activity profile = openModifyProfile();
        assertEquals("Perfil", ((TextView) profile.findViewById(R.id.lab_username)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_profile)).getDrawable()).getBitmap());

        changePassword(profile, "newpass2", "newpass2");
        String done = profile.getString(R.string.lab_update_password_message);
        TestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // A successful change clears both fields.
        assertEquals("", ((EditText) profile.findViewById(R.id.txt_password)).getText().toString());
        assertEquals("", ((EditText) profile.findViewById(R.id.txt_verify_password)).getText().toString());
        // Logging in with the new password must reach Home, proving the service stored it.
        assertEquals(HomeActivity.class.getName(), TestSupport.logIn(email, "newpass2").getComponent().getClassName());
    }

    @Test
    public void aMismatchAnEmptyFieldOrTheServiceDownOnlyToasts() {
        Activity profile = openModifyProfile();
        changePassword(profile, "newpass2", "newpass3");
        assertEquals(profile.getString(R.string.lab_verify_password_dialog), ShadowToast.getTextOfLatestToast());
        // A confirm made only of a space counts as empty, so this gives lab_field_empty rather
        // than the mismatch message.
        changePassword(profile, "newpass2", " ");
        assertEquals(profile.getString(R.string.lab_field_empty), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // After the main looper runs, a failed validation leaves the typed password in place.
        assertEquals("newpass2", ((EditText) profile.findViewById(R.id.txt_password)).getText().toString());
        System.setProperty("stub.down", "app");
        try {
            changePassword(profile, "newpass2", "newpass2");
            TestSupport.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
            // After the service error the loading dialog must be hidden, not left open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("stub.down");
        }
        // The old password still logs in, so none of the three attempts changed it.
        assertEquals(HomeActivity.class.getName(), TestSupport.logIn(email, "secret1").getComponent().getClassName());
    }

    @Test
    public void aCameraOrGalleryPictureIsCroppedSavedAndUploaded() throws Exception {
        // Registered before the screen opens so the camera request can get its output Uri from
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Activity profile = openModifyProfile();
        // No earlier upload exists, so an empty lastFoto accepts any avatar name; the gallery pick
        // then needs a name different from the first.
        String first = pickPicture(profile, R.id.buttonTake, "");
        pickPicture(profile, R.id.buttonLibrary, first);
        // A fresh profile screen, built with no Intent, still shows a bitmap after the uploads.
        Activity again = Robolectric.buildActivity(ModifyProfileActivity.class).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.img_profile)).getDrawable()).getBitmap());
    }

    @Test
    public void settingsSendsASuggestionAndLogsOut() {
        openHome();
        Session session = new Session(home);
        // An active session lets the logout be checked for closing it.
        Session.setActiveSession(session);
        menu(8);

        home.findViewById(R.id.sugerencia).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        home.findViewById(R.id.linear_logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(home.getString(R.string.lab_logoutdialog), shadowOf(ask).getMessage().toString());
        // Grants every permission but turns System.exit into a SecurityException carrying the
        // status, so the test JVM survives the logout's exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Reached only if no exit was attempted.
            fail("the process should have exited");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removes the manager even when an assertion fails, so later tests run without it.
            System.setSecurityManager(null);
        }
        // The exception cuts the logout handler off at the exit call, so these checks see only
        // work done before it.
        assertTrue(session.isClosed());
        assertEquals("", uid());
        assertFalse(savedPicture().exists());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
