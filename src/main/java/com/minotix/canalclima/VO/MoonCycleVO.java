/*
 * Holds one moon phase entry read from JSON: an image, a numeric phase id and the phase name,
 * filled by setDataJsonParse.
 */
package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

public class MoonCycleVO {

	String imagen;
	int id_fase;
	String fase;

	public static MoonCycleVO setDataJsonParse(JSONObject jObjt) {

		MoonCycleVO moon = new MoonCycleVO();

		try {
			moon.setImagen(jObjt.getString("imagen"));
			// id_fase arrives as a string and is parsed to int. A non-numeric value throws
			// NumberFormatException rather than JSONException, so the catch below does not handle
			// it.
			moon.setId_fase(Integer.parseInt(jObjt.getString("id_fase")));
			moon.setFase(jObjt.getString("fase"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return moon;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public int getId_fase() {
		return id_fase;
	}

	public void setId_fase(int id_fase) {
		this.id_fase = id_fase;
	}

	public String getFase() {
		return fase;
	}

	public void setFase(String fase) {
		this.fase = fase;
	}

}
