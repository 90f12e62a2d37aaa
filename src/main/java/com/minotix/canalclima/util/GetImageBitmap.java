/*
 * Background task that fetches a profile picture, either from a URL or from the bundled default.
 * The picture is cropped to a circle, squared to a size taken from the display, and saved as
 * profile.png in the Climaze album directory on external storage. The constructor fixes the URL,
 * context and target size. doInBackground does the blocking Picasso load off the main thread, and
 * onPostExecute writes the file on the main thread.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.minotix.canalclima.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GetImageBitmap extends AsyncTask<Void, Void, Bitmap> {

	AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	Activity mContext;
	String url;
	ShowProgress mDialog;
	String tempUrl;
	Bitmap imageProfile;
	Bitmap temp;
	int mSize;
	

	public GetImageBitmap(String url, Activity mContext) {
		this.url = url;
		this.mContext = mContext;
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		mDialog = new ShowProgress(mContext);
		// Side length in pixels, used for both the width and the height of the resized image.
		mSize = Util.getSizeDisplay(mContext, Util.PROFILE_SIZE);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		temp = null;

		try {

			// An empty string selects the bundled default picture; a null url throws
			// NullPointerException here, which the IOException handler does not catch.
			if (url.isEmpty()) {

				temp = Picasso.with(mContext).load(R.drawable.perfil_default)
						.transform(new CropCircleTransformation()).centerCrop()
						.resize(mSize,mSize).get();

			} else {

				// Picasso's get() loads synchronously, which is why it runs in doInBackground; a
				// failed download throws IOException and leaves the result null.
				temp = Picasso.with(mContext).load(url)
						.transform(new CropCircleTransformation()).centerCrop()
						.resize(mSize, mSize).get();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return temp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		super.onPostExecute(result);

		// Because the name is fixed, each run overwrites the picture saved before.
		String imageFileName = "profile.png";

		File storageDir = getAlbumDir();

		File image = new File(storageDir, imageFileName);

		
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(image);
			// PNG is lossless, so the quality argument of 50 has no effect on the output.
			result.compress(Bitmap.CompressFormat.PNG, 50, outStream);
			outStream.flush();
		} catch (Exception e) {

		} finally {
			try {
				if (outStream != null) outStream.close();
			} catch (IOException e) {
			}
		}
		
	}

	private File getAlbumDir() {
		File storageDir = null;

		// A directory is looked up only when external storage is mounted; otherwise the method
		// returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir("Climaze");

			if (storageDir != null) {
				// mkdirs returns false both on failure and when the directory already exists, so
				// exists() tells the two apart, and only a real failure returns null.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

		}

		return storageDir;

	}

}
