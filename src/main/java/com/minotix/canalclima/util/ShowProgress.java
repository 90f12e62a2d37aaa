/*
 * Wraps a modal progress dialog whose image spins. The constructor builds the dialog and starts
 * the animation once; callers then pair showDialog with hideDialog, and since neither the back key
 * nor a touch outside closes it, it stays until hideDialog is called.
 */
package com.minotix.canalclima.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.minotix.canalclima.R;

public class ShowProgress {
    private Dialog dialog;
    public ShowProgress(Context mContext){
        dialog = new Dialog(mContext, R.style.ThemeTransparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_progress_bar);
        ImageView rotateImage = (ImageView) dialog.findViewById(R.id.img_progress);
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_anim);
        // Overrides whatever duration the animation resource sets, so each cycle lasts 1000 ms.
        rotateAnimation.setDuration(1000);
        rotateImage.startAnimation(rotateAnimation);
    }
    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
