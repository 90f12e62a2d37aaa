/*
 * Callback contract for a camera screen: one method receives the captured Bitmap, the other
 * signals a camera failure.
 */
package com.minotix.canalclima.listener;

import android.graphics.Bitmap;

public interface CameraFragmentListener {

    public void onPictureTaken(Bitmap bm);

    public void onCameraError();

}
