package com.minotix.canalclima.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.minotix.canalclima.listener.CameraFragmentListener;

import java.io.IOException;

/**
 * Camera preview on a SurfaceView. The camera is opened in onResume and released in onPause, so
 * detaching the fragment frees it and attaching it again reopens it. The host activity must
 * implement CameraFragmentListener, which receives the picture or the error.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	private CameraFragmentListener listener;
	private SurfaceView surfaceViewCamera = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	private boolean inPreview = false;
	private boolean surfaceReady = false;
	private int displayOrientation = 0;

	public CameraFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (CameraFragmentListener) activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		surfaceViewCamera = new SurfaceView(getActivity());
		previewHolder = surfaceViewCamera.getHolder();
		previewHolder.addCallback(this);
		// Needed by devices before Android 3.0 to show a camera preview.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		return surfaceViewCamera;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// The camera is in use by another app or the device refuses it.
			Log.e("CameraFragment", "Camera open failed", e);
			camera = null;
		}
		if (camera == null) {
			listener.onCameraError();
			return;
		}
		// A portrait screen sees the sensor turned by 90 degrees.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			displayOrientation = 90;
		else
			displayOrientation = 0;
		camera.setDisplayOrientation(displayOrientation);
		if (surfaceReady)
			startPreview();
	}

	@Override
	public void onPause() {
		stopCamera();
		super.onPause();
	}

	private void startPreview() {
		if (camera == null || inPreview)
			return;
		try {
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
			inPreview = true;
		} catch (IOException e) {
			Log.e("CameraFragment", "Preview failed", e);
			listener.onCameraError();
		}
	}

	/**
	 * Stops the preview and releases the camera. Does nothing when the camera is already released,
	 * so the host may call it after the fragment was detached.
	 */
	public void stopCamera() {
		if (camera != null) {
			if (inPreview)
				camera.stopPreview();
			camera.release();
			camera = null;
		}
		inPreview = false;
	}

	/**
	 * Takes a JPEG picture. The result arrives in onPictureTaken of the listener, or onCameraError
	 * when there is no open camera or the picture cannot be decoded.
	 */
	public void takePicture() {
		if (camera == null) {
			listener.onCameraError();
			return;
		}
		camera.takePicture(null, null, this);
		// The preview stops by itself once the picture is taken.
		inPreview = false;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		Bitmap bitmap = null;
		if (data != null)
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			listener.onCameraError();
			return;
		}
		// The JPEG keeps the sensor orientation; turn it like the preview.
		if (displayOrientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(displayOrientation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
		}
		listener.onPictureTaken(bitmap);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		if (inPreview) {
			camera.stopPreview();
			inPreview = false;
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null && inPreview) {
			camera.stopPreview();
			inPreview = false;
		}
	}

}
