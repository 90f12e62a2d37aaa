package com.minotix.canalclima.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotix.canalclima.fragments.CreateAlertFragment;

import java.io.File;

/**
 * Image helpers for the create-alert and share screens. Files are kept in the "Climaze" album.
 */
public class ImageUtil {

    private static final String ALBUM_NAME = "Climaze";
    private static final String INTENSITY_TEXT = " - Intensidad ";

    /**
     * Intensity levels for a seek bar of 0..100 (the SeekBar default): 0-33 is the first level,
     * 34-67 the second and 68-100 the third.
     */
    private static final String[] INTENSITY_LABELS = { "Leve", "Moderada", "Fuerte" };
    private static final String[] INTENSITY_COLORS = { "#4CAF50", "#FF9800", "#F44336" };
    private static final int MAX_PROGRESS = 100;

    /**
     * The icon of the tapped row, scaled to the alert icon size. Null while the row has no
     * picture yet.
     */
    public static Bitmap getImageType(ImageView imageView, Activity activity) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(CreateAlertFragment.drawableToBitmap(drawable),
                Util.getWidthTypeAlert(activity, 102), Util.getHeightTypeAlert(activity, 102), true);
    }

    /**
     * Shows the level's colour on the intensity picture and returns the level's label.
     */
    public static String setIntensity(Activity activity, ImageView imageView, int progress) {
        int level = getLevel(progress);
        int side = Util.getWidthTypeAlert(activity, 102);

        GradientDrawable picture = new GradientDrawable();
        picture.setShape(GradientDrawable.OVAL);
        picture.setColor(Color.parseColor(INTENSITY_COLORS[level]));
        picture.setSize(side, side);
        imageView.setImageDrawable(picture);

        return INTENSITY_LABELS[level];
    }

    /**
     * The level code sent as "intensidad": "1" to "3".
     */
    public static String getIntensity(int progress) {
        return String.valueOf(getLevel(progress) + 1);
    }

    private static int getLevel(int progress) {
        int level = progress * INTENSITY_LABELS.length / (MAX_PROGRESS + 1);
        return Math.max(0, Math.min(level, INTENSITY_LABELS.length - 1));
    }

    /**
     * The alert label followed by the chosen intensity, e.g. "Lluvia - Intensidad Leve". An
     * intensity added before is replaced.
     */
    public static String setLabelIntensity(TextView alertLab, TextView intensityLab, Activity activity) {
        String alert = alertLab.getText().toString();
        int index = alert.indexOf(INTENSITY_TEXT);
        if (index >= 0) {
            alert = alert.substring(0, index);
        }
        return alert + INTENSITY_TEXT + intensityLab.getText();
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * A new file for each clean photo, so an image cache never serves an older one.
     */
    public static File createImageFile() {
        return new File(getAlbumDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The following files have fixed names: callers create them again only to delete them.
     */
    public static File createImageAlertFile() {
        return new File(getAlbumDir(), "alerta.jpg");
    }

    public static File createImageForecastFile() {
        return new File(getAlbumDir(), "pronostico.jpg");
    }

    public static File createImageForecastHomeFile() {
        return new File(getAlbumDir(), "pronostico_inicio.jpg");
    }

    /**
     * The album directory, created when missing.
     */
    static File getAlbumDir() {
        File storageDir = new FroyoAlbumDirFactory().getAlbumStorageDir(ALBUM_NAME);
        storageDir.mkdirs();
        return storageDir;
    }
}
