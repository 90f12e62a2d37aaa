/*
 * Supplies the contents of Google Maps info windows for alert markers. Each marker's snippet holds
 * the index of its alert in mDataSource. getInfoContents parses that index and fills an inflated
 * layout through setInfo, while getInfoWindow returns null so the map keeps its default frame
 * around the content.
 */
package com.minotix.canalclima.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.util.Util;

import java.util.List;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	List<AlertMapVO> mDataSource;
	List<Bitmap> imagenesAlert;
	Bitmap bitmap;
	Bitmap resizedBitmap;
	Activity activity;
	LayoutInflater inflater;

	public MarkerInfoWindowAdapter(Activity act, List<AlertMapVO> items,  List<Bitmap> images) {
		mDataSource = items;
		imagenesAlert = images;
		activity = act;
		inflater = LayoutInflater.from(act);
	}

	@Override
	public View getInfoContents(Marker marker) {
		View view = inflater.inflate(R.layout.info_window_layout, null, false);
		// A marker whose snippet is Climaze gets null, and the map falls back to its default
		// contents. Any other snippet must parse as an integer index; for example, "2" shows
		// mDataSource.get(2).
		if (marker.getSnippet().equals("Climaze")) {
			view = null;
		} else {
			int pos = Integer.parseInt(marker.getSnippet());
			AlertMapVO alert = mDataSource.get(pos);
			setInfo(alert, bitmap, view);
		}
		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	private void setInfo(AlertMapVO alert, Bitmap img, View view) {
		TextView validate = (TextView) view
				.findViewById(R.id.lab_validate);
		TextView intensity = (TextView) view
				.findViewById(R.id.lab_intensity);
		TextView tipo = (TextView) view.findViewById(R.id.lab_tipo);
		TextView subTipo = (TextView) view.findViewById(R.id.lab_subtipo);
		TextView labusers = (TextView) view.findViewById(R.id.lab_users);
		TextView labCiudad = (TextView) view.findViewById(R.id.lab_ciudad);
		
		LinearLayout linearIntensidad = (LinearLayout)view.findViewById(R.id.linear_intensity);
		
		Util.getSizeAlertMaps(activity, 102);
		
		// The intensity row stays visible only for alerts whose type id is 6.
		if(alert.getIdTipo() != 6)
			linearIntensidad.setVisibility(View.GONE);
		
		int count = alert.getDeacuerdo();
        Resources res = activity.getResources();
        // count chooses the plural form of the users label and is also passed as its format
        // argument.
        String deacuerdoUsuarios = res.getQuantityString(R.plurals.lab_user_plurals, count, count);
		
		tipo.setText(alert.getTipo());
		subTipo.setText(alert.getSubtipo());
		validate.setText(count+"");
		labusers.setText(deacuerdoUsuarios);
		intensity.setText(alert.getIntensidad());
		labCiudad.setText(alert.getCiudad());

	}

	/**
	 * Scales bm on each axis separately, so the aspect ratio is not kept. For example, a 200x100
	 * bitmap with newHeight 50 and newWidth 100 gives scales of 0.5 and 0.5 and a 100x50 result,
	 * which is also stored in resizedBitmap.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				false);
		return resizedBitmap;
	}

}
