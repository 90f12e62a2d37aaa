package com.minotix.canalclima.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotix.AdTwigLibrary.AdTwigLibrary;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.LocationVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class Util {

    // Placeholders: the ad service's application key and banner type are not part of the code.
    private static final String ADTWIG_KEY_APP = "YOUR_ADTWIG_KEY_APP";
    private static final String ADTWIG_ADVERTISE_TYPE = "YOUR_ADTWIG_ADVERTISE_TYPE";

    // getSizeDisplay kinds: 101 is the avatar side in px, 102 the screen bucket.
    public static final int PROFILE_SIZE = 101;

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUid(Activity activity) {
        return SharedPreferencesHelper.getInfoUser(activity).get("UID");
    }

    /**
     * The stored country code, or the Singleton's when none is stored, as one URL path segment
     * ending in "/".
     */
    public static String getCountry(Activity activity) {
        String codCountry = SharedPreferencesHelper.getCountry(activity);
        if (codCountry.equals("")) {
            codCountry = Singleton.getInstance().getCodigo();
        }
        return codCountry + "/";
    }

    /**
     * The stored location as "<lat>/<lon>/".
     */
    public static String getLocation(Activity activity) {
        LocationVO location = SharedPreferencesHelper.getLocation(activity);
        return location.getLatitud() + "/" + location.getLongitud() + "/";
    }

    /**
     * Offers the location settings when no position is available.
     */
    public static void showSettingsAlert(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(activity.getString(R.string.lab_dialog_location_title));
        alert.setMessage(activity.getString(R.string.lab_dialog_location_message));
        alert.setPositiveButton(activity.getString(R.string.lab_dialog_location_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        alert.setNegativeButton(activity.getString(R.string.lab_dialog_cancel), null);
        alert.show();
    }

    /**
     * Asks before leaving the create-alert screen; yes finishes it.
     */
    public static void showCloseCreateAlert(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(activity.getString(R.string.lab_dialog_close_alert_title));
        alert.setMessage(activity.getString(R.string.lab_dialog_close_alert_message));
        alert.setNegativeButton(activity.getString(R.string.lab_no), null);
        alert.setPositiveButton(activity.getString(R.string.lab_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        alert.show();
    }

    public static void setShadowText(TextView textView) {
        textView.setShadowLayer(0.05F, 1F, -2F, Color.BLACK);
    }

    /**
     * MD5 digest as 32 lowercase hex characters.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loads a banner ad into the layout; the int is the ad space.
     */
    public static void initAdTwig(Activity activity, LinearLayout layout, int space) {
        AdTwigLibrary adTwig = new AdTwigLibrary(activity);
        adTwig.setKeyApp(ADTWIG_KEY_APP);
        adTwig.setSpace(String.valueOf(space));
        adTwig.setAdvertiseType(ADTWIG_ADVERTISE_TYPE);
        adTwig.startAdTwig(layout);
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * With 101, the side in px of the round avatar. Otherwise the screen bucket by display
     * height, 1 (largest) to 6 (smallest).
     */
    public static int getSizeDisplay(Activity activity, int type) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        if (type == PROFILE_SIZE) {
            return metrics.widthPixels / 3;
        }
        int height = metrics.heightPixels;
        if (height >= 1800) {
            return 1;
        } else if (height >= 1200) {
            return 2;
        } else if (height >= 1000) {
            return 3;
        } else if (height >= 700) {
            return 4;
        } else if (height >= 480) {
            return 5;
        }
        return 6;
    }

    public static int getSizeWidthDisplay(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * The side of a full-width square alert image: the display width. Below 360 px the home
     * screens hide their row of three alert thumbnails.
     */
    public static int getSizeAlert(Activity activity, int type) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * The side of the home alert thumbnails: three fit across the screen.
     */
    public static int getSizeAlertHome(Activity activity, int type) {
        return getDisplayMetrics(activity).widthPixels / 3;
    }

    public static int getSizeAlertMaps(Activity activity, int type) {
        return getDisplayMetrics(activity).widthPixels / 2;
    }

    /**
     * Alert type and weather icons are 48dp squares.
     */
    public static int getWidthTypeAlert(Activity activity, int type) {
        return (int) (48 * getDisplayMetrics(activity).density);
    }

    public static int getHeightTypeAlert(Activity activity, int type) {
        return (int) (48 * getDisplayMetrics(activity).density);
    }

    /**
     * The server sends "intensidad" as text: "1" or "true" mean the subtype has an intensity.
     */
    public static boolean getBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Daytime is 6:00 to 17:59 by the device clock.
     */
    public static boolean esDeDia() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    public static void shareInfo(String text, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(share,
                activity.getString(R.string.lab_dialog_share_with)));
    }

    /**
     * Shares the image with the subject "<lab_alert_of> <tipo> Climaze".
     */
    public static void shareAlert(Activity activity, Uri image, String tipo) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT,
                String.format("%s %s Climaze", activity.getString(R.string.lab_alert_of), tipo));
        share.putExtra(Intent.EXTRA_STREAM, image);
        activity.startActivity(Intent.createChooser(share,
                activity.getString(R.string.lab_dialog_share_with)));
    }

    /**
     * Starts Waze navigation to the point, or opens Waze in the store when it is not installed.
     */
    public static void goToWaze(Activity activity, String lat, String lon) {
        try {
            String url = "waze://?ll=" + lat + "," + lon + "&navigate=yes";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.waze")));
        }
    }

    /**
     * Saves the bitmap the view shows and returns its file Uri, or null when it shows none.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return getLocalBitmapUriBitmap(bitmap);
    }

    /**
     * Saves the bitmap to the album's share file and returns its Uri, or null without a bitmap
     * or when it cannot be written.
     */
    public static Uri getLocalBitmapUriBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(ImageUtil.getAlbumDir(), "compartir.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }
}
