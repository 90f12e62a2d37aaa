/*
 * Builds the app's full-screen transparent option dialogs and sends the user on to the next screen
 * from them. Each public method gets a prepared dialog from newDialog, looks up its own buttons in
 * the layout it passed, attaches their handlers and only then calls show(). Every handler cancels
 * the dialog before it starts an activity or a share, so the dialog is gone when the user returns.
 * Each layout must contain a button with id btn_cancel, because newDialog attaches a listener to
 * it without checking for null.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotix.canalclima.R;

/**
 * Full-screen transparent option dialogs, in the style of ListMyAlertsAdapter.dialogDeleteAlert.
 */
public class createAlertDialog {

    /**
     * Sets the layout and stretches the window to the whole screen, then wires btn_cancel. The
     * dialog comes back unshown so that callers can attach their buttons first.
     */
    private static Dialog newDialog(Activity activity, int layout) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeTransparent);
        dialog.setCancelable(true);
        dialog.setContentView(layout);

        // Copying the window's current attributes first means only width and height change; the
        // other attributes the theme set are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        Button buttonCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling here does what the back key does, which setCancelable(true) allows.
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Asks whether the new alert has a photo and opens the matching create screen.
     */
    public static void createAlert(final Activity activity) {
        // The two buttons differ in the screen they open and in the boolean "photo" extra that
        // screen receives.
        final Dialog dialog = newDialog(activity, R.layout.dialog_create_alert);

        Button btnWithPhoto = (Button) dialog.findViewById(R.id.btn_with_photo);
        Button btnWithOutPhoto = (Button) dialog.findViewById(R.id.btn_without_photo);

        btnWithPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel first, so the dialog is not left showing over the new activity or under
                // the user when they come back.
                dialog.cancel();
                Bundle extras = new Bundle();
                extras.putBoolean("photo", true);
                IntentHelper.goToCreateAlertActivity(activity, extras);
            }
        });

        btnWithOutPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Bundle extras = new Bundle();
                extras.putBoolean("photo", false);
                IntentHelper.goToCreateAlertWithOutActivity(activity, extras);
            }
        });
        dialog.show();
    }

    /**
     * Options of an alert: go there with Waze, or report it.
     */
    public static void dialogReport(final Activity activity, final String lat, final String lon,
            final String idAlert) {
        // The coordinates stay the strings the caller passed; Util.goToWaze joins them as
        // "lat,lon" in the navigation URI.
        final Dialog dialog = newDialog(activity, R.layout.dialog_report);

        Button btnGoToWaze = (Button) dialog.findViewById(R.id.btn_go_waze);
        Button btnReport = (Button) dialog.findViewById(R.id.btn_report);

        btnGoToWaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Util.goToWaze(activity, lat, lon);
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Bundle extras = new Bundle();
                // The report screen reads the alert to report from the "idAlert" extra.
                extras.putString("idAlert", idAlert);
                IntentHelper.goToReportAlertActivity(activity, extras);
            }
        });
        dialog.show();
    }

    /**
     * The alert tapped on the map: its image and type, with detail and share. The caller has
     * already stored the alert for the detail screen.
     */
    public static void dialogAlertMap(final Activity activity, final Uri image, final String tipo) {
        // The same Uri is used twice: once to draw the picture and once as the stream that the
        // share sends.
        final Dialog dialog = newDialog(activity, R.layout.dialog_alert_map);

        ImageView imgAlert = (ImageView) dialog.findViewById(R.id.img_alert_map);
        TextView labTipo = (TextView) dialog.findViewById(R.id.lab_tipo_map);
        Button btnDetail = (Button) dialog.findViewById(R.id.btn_detail_alert);
        Button btnShare = (Button) dialog.findViewById(R.id.btn_share_alert);

        // A null Uri (image not downloaded) leaves the picture empty.
        imgAlert.setImageURI(image);
        labTipo.setText(tipo);

        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // No extras are passed; the detail screen relies on the alert the caller stored
                // beforehand.
                IntentHelper.goToDetailAlert(activity);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Util.shareAlert builds the subject from tipo and attaches the image Uri; a null
                // Uri goes into the intent unchanged.
                Util.shareAlert(activity, image, tipo);
            }
        });
        dialog.show();
    }
}
