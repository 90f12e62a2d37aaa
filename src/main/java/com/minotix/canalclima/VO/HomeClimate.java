/*
 * Holds the summary weather for one city, each value kept as the string from the JSON.
 * setJsonParse copies six keys. A missing key stops the copy there, leaving that field and the
 * later ones null, and the object is returned either way.
 */
package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeClimate {
	
	String nameCity;
	String probabilidad_lluvia;
	String temperatura;
	String tiempo_actual;
	String viento;
	String vista_satelital;

	public HomeClimate() {
	}
	
	/**
	 * Returns a new object on each call, not null, even when parsing fails at the first key.
	 */
	public static HomeClimate setJsonParse(JSONObject jObjt) {

		HomeClimate climate = new HomeClimate();
		
		try {
			climate.setNameCity(jObjt.getString("nameCity"));
			climate.setProbabilidad_lluvia(jObjt.getString("probabilidad_lluvia"));
			climate.setTemperatura(jObjt.getString("temperatura"));
			climate.setTiempo_actual(jObjt.getString("tiempo_actual"));
			climate.setViento(jObjt.getString("viento"));
			climate.setVista_satelital(jObjt.getString("vista_satelital"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return climate;
	}

	public String getNameCity() {
		return nameCity;
	}

	public void setNameCity(String nameCity) {
		this.nameCity = nameCity;
	}

	public String getProbabilidad_lluvia() {
		return probabilidad_lluvia;
	}

	public void setProbabilidad_lluvia(String probabilidad_lluvia) {
		this.probabilidad_lluvia = probabilidad_lluvia;
	}

	public String getTemperatura() {
		return temperatura;
	}

	public void setTemperatura(String temperatura) {
		this.temperatura = temperatura;
	}

	public String getTiempo_actual() {
		return tiempo_actual;
	}

	public void setTiempo_actual(String tiempo_actual) {
		this.tiempo_actual = tiempo_actual;
	}

	public String getViento() {
		return viento;
	}

	public void setViento(String viento) {
		this.viento = viento;
	}

	public String getVista_satelital() {
		return vista_satelital;
	}

	public void setVista_satelital(String vista_satelital) {
		this.vista_satelital = vista_satelital;
	}
}
