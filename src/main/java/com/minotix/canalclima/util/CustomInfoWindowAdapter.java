/*
 * Supplies the content of map marker info windows. It fills one inflated layout with the type,
 * agreement count, intensity, subtype and pin of the alert behind the tapped marker. The numeric
 * suffix of the marker id is the index into the alert list given to the constructor, so list
 * positions must line up with marker ids.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.minotix.canalclima.R;
import com.minotix.canalclima.VO.AlertMapVO;

import java.util.List;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private View view;
	private TextView type;
	private TextView validate;
	private TextView intensity;
	private TextView subType;
	private ImageView pin;
	private ImageView share;
	private List<AlertMapVO> alert;

	/**
	 * The layout is inflated once and reused for every marker; each call to getInfoContents
	 * overwrites the same views.
	 */
	public CustomInfoWindowAdapter(Activity mContext, List<AlertMapVO> alert) {
		this.alert = alert;
		view = LayoutInflater.from(mContext).inflate(
				R.layout.info_window_layout, null, false);

	}

	/**
	 * Returning null keeps the default window frame and makes the map call getInfoContents for the
	 * inner content.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		
		return null;

	}

	@Override
	public View getInfoContents(Marker marker) {

		// Marker "m0" gets the view unchanged, without looking up alert 0, so it shows whatever
		// the view last held.
		if (!marker.getId().equals("m0")) {
			initGui();

			// For marker "m5" this reads alert.get(5); an id past the end of the list throws
			// IndexOutOfBoundsException.
			setData(alert.get(getPin(marker.getId())));
		}
		return view;

	}

	public void initGui() {
		type = (TextView) view.findViewById(R.id.lab_tipo);
		validate = (TextView) view.findViewById(R.id.lab_validate);
		intensity = (TextView) view.findViewById(R.id.lab_intensity);
		subType = (TextView) view.findViewById(R.id.lab_subtipo);
		pin = (ImageView) view.findViewById(R.id.img_pin);
		share = (ImageView) view.findViewById(R.id.img_share);
	}

	public void setData(AlertMapVO alertMapVO) {

		type.setText(alertMapVO.getTipo());
		// Appending "" ensures the String overload of setText is called; an int argument would be
		// read as a string resource id.
		validate.setText(alertMapVO.getDeacuerdo() + "");
		intensity.setText(alertMapVO.getIntensidad());
		subType.setText(alertMapVO.getSubtipo());
		
		pin.setImageResource(AlertPin.getPin(alertMapVO.getIdTipo() + ""));

	}
	
	// Marker ids have the form "m<index>"; returns the index part.
	public int getPin(String marker){
		
		String temp = marker.replace("m", "");

		return Integer.parseInt(temp);
	}

}
