package com.minotix.canalclima.VO;

/**
 * Latitude and longitude as numeric text, as stored in the preferences.
 */
public class LocationVO {

	String latitud;
	String longitud;

	public LocationVO() {
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

}
