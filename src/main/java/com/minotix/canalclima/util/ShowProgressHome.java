/*
 * Same spinning progress dialog as ShowProgress but with the home layout and cancellable: the back
 * key or a touch outside closes it, so callers cannot assume it is still showing before calling
 * hideDialog.
 */
package com.minotix.canalclima.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.minotix.canalclima.R;

public class ShowProgressHome {
    private Dialog dialog;
    public ShowProgressHome(Context mContext){
        dialog = new Dialog(mContext, R.style.ThemeTransparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_progress_home);
        ImageView rotateImage = (ImageView) dialog.findViewById(R.id.img_progress);
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_anim);
        // Overrides the resource's duration, so each cycle lasts 1000 ms.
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
