/*
 * Holds one alert type read from JSON: an image, a subtype id and name, a type id, and whether
 * intensity applies. setDataJsonParse fills it and turns the intensidad string into a boolean
 * through Util.getBoolean.
 */
package com.minotix.canalclima.VO;

import com.minotix.canalclima.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertTypeVO {
	
	String imagen;
	String id_subtipo;
	String subtipo;
	/**
	 * This is a boolean here, while the alert objects keep intensidad as a string.
	 */
	boolean intensidad;
	String id_tipo;

	public AlertTypeVO() {
	}
	
	/**
	 * A missing key prints the exception and returns the object with the remaining fields unset.
	 */
	public static AlertTypeVO setDataJsonParse(JSONObject jObj) {
		
		AlertTypeVO type = new AlertTypeVO();
		
		try {
			type.setImagen(jObj.getString("imagen"));
			type.setId_subtipo(jObj.getString("id_subtipo"));
			type.setSubtipo(jObj.getString("subtipo"));
			type.setIntensidad(Util.getBoolean(jObj.getString("intensidad")));
			type.setId_tipo(jObj.getString("id_tipo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return type;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getId_subtipo() {
		return id_subtipo;
	}

	public void setId_subtipo(String id_subtipo) {
		this.id_subtipo = id_subtipo;
	}

	public String getSubtipo() {
		return subtipo;
	}

	public void setSubtipo(String subtipo) {
		this.subtipo = subtipo;
	}

	public boolean isIntensidad() {
		return intensidad;
	}

	public void setIntensidad(boolean intensidad) {
		this.intensidad = intensidad;
	}

	public String getId_tipo() {
		return id_tipo;
	}

	public void setId_tipo(String id_tipo) {
		this.id_tipo = id_tipo;
	}
	
	
}
