/*
 * Shows the stored current weather values and shares a JPEG snapshot of the forecast layout. On
 * share, the background image and logo are made visible and the drawing cache of mLinearForecast
 * is captured. The capture is written at quality 90 to the file ImageUtil.createImageForecastFile
 * returns, and a chooser opens under request code FORECAST_IMAGE. When that request returns, the
 * logo and background are hidden again and the file from ImageUtil.createImageForecastFile is
 * deleted.
 */
package com.minotix.canalclima.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.DetailClimateVO;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.util.ImageUtil;
import com.minotix.canalclima.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DetailClimateActivity extends BaseFlurryActivity implements View.OnClickListener {
	
	private TextView mLabBack, mLabTemperature, mLabSensation, 
							mLabMoisture, mLabDewPoint, mLabRain, mLabVelocity, mLabDirection;
	
	// INFO	FORECAST SHARE
	String uri;
	private ImageView mImgBack;
	private LinearLayout mLinearShareForecast;
	private RelativeLayout mRelativeLogo, mLinearForecast;
	/**
	 * Request code shared by startActivityForResult and onActivityResult; both must use the same
	 * value.
	 */
	private static final int FORECAST_IMAGE = 102;
	private static final int PICTURE_QUALITY = 90;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail_climate);
			
		initGui();
				
		initSetData();		
	}
	
	private void initGui(){
		
		mLabBack = (TextView) findViewById(R.id.lab_back);
		
		mLabTemperature = (TextView) findViewById(R.id.lab_temperature);
		
		mLabSensation = (TextView) findViewById(R.id.lab_sensation);
		
		mLabMoisture = (TextView) findViewById(R.id.lab_moisture);
		
		mLabDewPoint = (TextView) findViewById(R.id.lab_dew_point);
		
		mLabRain = (TextView) findViewById(R.id.lab_rain);
		
		mLabVelocity = (TextView) findViewById(R.id.lab_velocity);
		
		mLabDirection = (TextView) findViewById(R.id.lab_direction);
		
		mLinearShareForecast = (LinearLayout) findViewById(R.id.linear_share_forecast);
		
		mLinearForecast = (RelativeLayout) findViewById(R.id.linear_forecast);
		
		mImgBack = (ImageView) findViewById(R.id.img_background);		
		
		// Enabled here so that the later getDrawingCache call in setImageForecast has a cached
		// bitmap to return.
		mLinearForecast.setDrawingCacheEnabled(true);
		
		mRelativeLogo = (RelativeLayout) findViewById(R.id.relative_logo_climaze);
		
		// LISTENER
		mLabBack.setOnClickListener(this);
		
		mLinearShareForecast.setOnClickListener(this);
	}
	
	private void initSetData(){
		
		// Every value shown comes from the stored DetailClimateVO; nothing is fetched on this
		// screen.
		DetailClimateVO climate = SharedPreferencesHelper.getHomeClimateInfo(this);
		
		mLabTemperature.setText(climate.getTemperatura());
		mLabSensation.setText(climate.getSenTermica());
		mLabMoisture.setText(climate.getHumedad());
		mLabDewPoint.setText(climate.getPtoRocio());
		mLabRain.setText(climate.getProbLluvia());
		mLabVelocity.setText(climate.getVelViento());
		mLabDirection.setText(climate.getDirViento());		
	}
	
	private void setImageForecast() {

		// The background and logo are shown only around a share, so that they are part of the
		// captured layout. onActivityResult hides them again.
		mImgBack.setVisibility(View.VISIBLE);
		
		mRelativeLogo.setVisibility(View.VISIBLE);

		Bitmap bmpImageForecast = mLinearForecast.getDrawingCache();

		// onActivityResult calls the same factory method again to obtain the file it deletes.
		File imageForecast = ImageUtil.createImageForecastFile();

		try {
			FileOutputStream stream = new FileOutputStream(imageForecast);
			bmpImageForecast.compress(Bitmap.CompressFormat.JPEG,
					PICTURE_QUALITY, stream);
			stream.close();

		} catch (IOException e) {
			// If writing fails, no chooser opens and no result comes back, so the logo and
			// background stay visible.
			return;
		}

		shareForecast(imageForecast);
	}
	
	private void shareForecast(File file) {
		final Intent share = new Intent(Intent.ACTION_SEND);

		String shareString = getResources().getString(R.string.lab_share_forecast);
		
		share.setType("image/*");		
		Uri uri = Uri.fromFile(file);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		this.startActivityForResult(Intent.createChooser(share, shareString),
				FORECAST_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
				
		// Runs for any result code, including a cancelled chooser, so cleanup happens either way.
		if (requestCode == FORECAST_IMAGE) {
			mRelativeLogo.setVisibility(View.GONE);
			
			// INVISIBLE keeps the background's layout space, while the logo's GONE removes its
			// space.
			mImgBack.setVisibility(View.INVISIBLE);
			
			File imageForecast = ImageUtil.createImageForecastFile();

			imageForecast.delete();
		}
	}
	
	@Override
	public void onClick(View item) {
		
		switch (item.getId()) {
		
		case R.id.lab_back:
			
			finish();
			
			break;	
			
		case R.id.linear_share_forecast:
			
			setImageForecast();
			
			break;
		
		default:
			break;
		}
		
	}

}
