/*
 * Shows one alert loaded from SharedPreferencesHelper.getInfoAlert: its type, subtype, intensity,
 * agree and disagree counts, and a pin chosen by type id. A photo is fetched on a background
 * AsyncTask from the URL held by the shared Singleton. Agree and disagree taps first update the
 * counts and button states on screen, then send a GET with the user uid and alert id. Share and
 * navigation taps hand the shown image or the alert's coordinates to Util helpers. onCreate must
 * load the alert before setData, since setData reads it.
 */
package com.minotix.canalclima.activities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.util.AlertPin;
import com.minotix.canalclima.util.SharedPreferencesHelper;
import com.minotix.canalclima.util.Singleton;
import com.minotix.canalclima.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

public class DetailAlertActivity extends BaseFlurryActivity implements
		View.OnClickListener {

	private TextView mLabBack, mLabType, mLabSubType, mLabValidate,
			mLabIntensity, mLabUsers, mLabCiudad, mLabPhotoBy, mLabLike,
			mLabDislike;
	private ImageView mPinAlert, mImageClean, mImgShare, mImgLike, mImgDislike,
			mImgWaze;
	private AlertMapVO alert;
	private ProgressBar mProgress;
	private String urlDeAcuerdo = "http://app.forecast.example/servicio/deacuerdo/";
	private String urlDesAcuerdo = "http://app.forecast.example/servicio/desacuerdo/";
	/**
	 * Supplies the photo URL through getFoto(). setData reads the photo from here, not from the
	 * alert object.
	 */
	Singleton imagen = Singleton.getInstance();
	private LinearLayout mLinearIntensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_alert);

		alert = SharedPreferencesHelper.getInfoAlert(this);

		initGui();

		setData();
	}

	private void initGui() {

		mLabBack = (TextView) findViewById(R.id.lab_back);

		mLabType = (TextView) findViewById(R.id.lab_tipo);

		mLabSubType = (TextView) findViewById(R.id.lab_subtipo);

		mLabValidate = (TextView) findViewById(R.id.lab_validate);

		mLabIntensity = (TextView) findViewById(R.id.lab_intensity);

		mLabUsers = (TextView) findViewById(R.id.lab_users);

		mPinAlert = (ImageView) findViewById(R.id.img_pin);

		mLabCiudad = (TextView) findViewById(R.id.lab_ciudad);

		mImgShare = (ImageView) findViewById(R.id.img_share);

		mImgLike = (ImageView) findViewById(R.id.img_deacuerdo);

		mImgDislike = (ImageView) findViewById(R.id.img_desacuerdo);

		mImgWaze = (ImageView) findViewById(R.id.img_waze);

		mImageClean = (ImageView) findViewById(R.id.img_photo_clean);

		mLabPhotoBy = (TextView) findViewById(R.id.lab_photo_by);

		mLabLike = (TextView) findViewById(R.id.lab_count_like);

		mLabDislike = (TextView) findViewById(R.id.lab_count_dislike);

		mProgress = (ProgressBar) findViewById(R.id.progress_photo);

		mLinearIntensity = (LinearLayout) findViewById(R.id.linear_intensity);

		mLabBack.setOnClickListener(this);

		mImgShare.setOnClickListener(this);

		mImgLike.setOnClickListener(this);

		mImgDislike.setOnClickListener(this);

		mImgWaze.setOnClickListener(this);

	}

	private void setData() {

		// The intensity row appears only for type id 6; every other id hides it.
		if (alert.getIdTipo() != 6) {

			mLinearIntensity.setVisibility(View.GONE);
		}

		// A vote the user already cast shows the filled icon and is made unclickable, so it cannot
		// be counted again. The disagree check below does the same.
		if (alert.getYoDeAcuerdo() == 1) {

			mImgLike.setImageResource(R.drawable.btn_like1);
			mImgLike.setClickable(false);

		}

		if (alert.getYoDesAcuerdo() == 1) {

			mImgDislike.setImageResource(R.drawable.btn_no_like1);
			mImgDislike.setClickable(false);
		}

		// count fills the number label and also picks the plural form. For example, with 3 it
		// selects the locale's form for 3 and formats 3 into it.
		int count = alert.getDeacuerdo();

		Resources res = getResources();
		String deacuerdoUsuarios = res.getQuantityString(
				R.plurals.lab_user_plurals, count, count);

		mLabType.setText(alert.getTipo());
		mLabSubType.setText(alert.getSubtipo());

		// Appending "" turns the int into text. setText(int) would treat the number as a resource
		// id.
		mLabValidate.setText(count + "");
		mLabIntensity.setText(alert.getIntensidad());

		mLabPhotoBy.setText(alert.getUsername());
		mLabLike.setText(alert.getDeacuerdo() + "");
		mLabDislike.setText(alert.getDesacuerdo() + "");
		mLabUsers.setText(deacuerdoUsuarios);

		// The pin drawable is looked up by the type id converted to a string.
		mPinAlert.setImageResource(AlertPin.getPin(alert.getIdTipo() + ""));

		// The download runs off the UI thread, and the result is applied on it. A null bitmap from
		// a failed download clears the image, and the progress bar is still hidden.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmapFromURL(imagen.getFoto());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				mImageClean.setImageBitmap(bitmap);

				mProgress.setVisibility(View.GONE);
			}
		}.execute();

	}

	/**
	 * Blocks while it connects and decodes the whole response body. It returns null if
	 * BitmapFactory cannot decode the stream, or on any IOException, which includes a malformed
	 * URL, since MalformedURLException is an IOException. Call it only off the main thread.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * from is 1 for agree and 2 for disagree. The counts are parsed back from the labels, so those
	 * labels must hold plain integers, as setData writes them.
	 */
	private void setLikealert(int from) {
		int likes = Integer.parseInt(mLabLike.getText().toString());

		int disLikes = Integer.parseInt(mLabDislike.getText().toString());

		String url = "";

		// DE ACUERDO
		if (from == 1) {

			// Switching from disagree to agree moves one vote. For example, 4 likes and 2 dislikes
			// with a prior disagree becomes 5 and 1.
			if (alert.getYoDesAcuerdo() == 1) {
				disLikes = disLikes - 1;
			}

			likes = likes + 1;
			// The flags are stored as the strings "1" and "0"; the getters used elsewhere compare
			// them as ints.
			alert.setYoDeAcuerdo("1");
			alert.setYoDesAcuerdo("0");

			mImgLike.setImageResource(R.drawable.btn_like1);
			// Like is locked after agreeing, and dislike is re-enabled so the user can switch.
			mImgLike.setClickable(false);

			mImgDislike.setImageResource(R.drawable.btn_no_like);
			mImgDislike.setClickable(true);

			url = urlDeAcuerdo + Util.getUid(DetailAlertActivity.this) + "/"
					+ alert.getId();
		}
		// DESACUERDO
		else if (from == 2) {
			// Mirror of the agree branch. A prior agree loses one like: 5 likes and 1 dislike
			// becomes 4 and 2.
			if (alert.getYoDeAcuerdo() == 1) {
				likes = likes - 1;
			}

			disLikes = disLikes + 1;
			alert.setYoDeAcuerdo("0");
			alert.setYoDesAcuerdo("1");

			mImgLike.setImageResource(R.drawable.btn_like);
			mImgLike.setClickable(true);

			mImgDislike.setImageResource(R.drawable.btn_no_like1);
			mImgDislike.setClickable(false);

			url = urlDesAcuerdo + Util.getUid(DetailAlertActivity.this) + "/"
					+ alert.getId();
		}

		mLabLike.setText(likes + "");
		mLabDislike.setText(disLikes + "");
		// The validate label shows the likes count, matching what setData puts there.
		mLabValidate.setText(likes + "");

		Resources res = getResources();
		String deacuerdoUsuarios = res.getQuantityString(
				R.plurals.lab_user_plurals, likes, likes);

		mLabUsers.setText(deacuerdoUsuarios);

		// The request goes out after the screen is updated. Both callbacks only delegate to super,
		// so the labels and flags stay as set whatever the server answers.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, java.lang.Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}

		});
	}

	@Override
	public void onClick(View item) {
		switch (item.getId()) {

		case R.id.lab_back:
			finish();
			break;

		case R.id.img_share:
			// Shares whatever bitmap mImageClean currently displays, together with the alert type
			// text.
			Uri bmpUri = Util.getLocalBitmapUri(mImageClean);
			Util.shareAlert(this, bmpUri, alert.getTipo());
			break;

		case R.id.img_deacuerdo:
			setLikealert(1);
			break;

		case R.id.img_desacuerdo:

			setLikealert(2);

			break;

		case R.id.img_waze:

			// The coordinates are converted to strings before being handed to Util.goToWaze.
			Util.goToWaze(this, alert.getLatitud() + "", alert.getLongitud()
					+ "");
			break;

		default:
			break;
		}
	}

}
