/*
 * Holds one alert shown on a map, filled from a JSON object by getJsonParse. Numeric values arrive
 * as strings and are parsed to double or int. The yoDeAcuerdo and yoDesAcuerdo setters take
 * strings and parse them themselves.
 */
package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertMapVO {
	
	String imagenAlerta;
	String imagenLimpia;
	double latitud;
	double longitud;
	String intensidad;
	int deacuerdo;
	/**
	 * getJsonParse does not read ciudad, so it stays null unless set separately.
	 */
	String ciudad;
	int desacuerdo;
	String id;
	String subtipo;
	String tipo;
	String username;
	int idTipo;
	
	/**
	 * These are parsed from strings by their setters, unlike deacuerdo and desacuerdo, which take
	 * ints.
	 */
	int yoDeAcuerdo;
	int yoDesAcuerdo;
	
	
	public AlertMapVO() {
	}
	
	/**
	 * Reads the keys in order. A JSONException from a missing key is printed, the remaining
	 * setters are skipped, and the later fields keep their defaults (null or 0). A non-numeric
	 * string in latitud, deacuerdo or a similar field throws NumberFormatException, which is not
	 * caught here.
	 */
	public static AlertMapVO getJsonParse(JSONObject jObjt) {
		
		AlertMapVO alert = new AlertMapVO();
		
		try {
			alert.setImagenAlerta(jObjt.getString("imagenAlerta"));
			alert.setImagenLimpia(jObjt.getString("imagenLimpia"));
			// The coordinates come as JSON strings, so they are read with getString and then
			// parsed to double.
			alert.setLatitud(Double.parseDouble(jObjt.getString("latitud")));
			alert.setLongitud(Double.parseDouble(jObjt.getString("longitud")));
			alert.setIntensidad(jObjt.getString("intensidad"));
			alert.setDeacuerdo(Integer.parseInt(jObjt.getString("deacuerdo")));
			alert.setDesacuerdo(Integer.parseInt(jObjt.getString("desacuerdo")));
			alert.setId(jObjt.getString("id"));
			alert.setSubtipo(jObjt.getString("subtipo"));
			alert.setTipo(jObjt.getString("tipo"));
			alert.setUsername(jObjt.getString("username"));
			// id_tipo is read with getInt, which org.json also accepts from a numeric string.
			alert.setIdTipo(jObjt.getInt("id_tipo"));
			alert.setYoDeAcuerdo(jObjt.getString("yoDeAcuerdo"));
			alert.setYoDesAcuerdo(jObjt.getString("yoDesAcuerdo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return alert;
	}

	public int getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(int idTipo) {
		this.idTipo = idTipo;
	}


	public String getImagenAlerta() {
		return imagenAlerta;
	}

	public void setImagenAlerta(String imagenAlerta) {
		this.imagenAlerta = imagenAlerta;
	}

	public String getImagenLimpia() {
		return imagenLimpia;
	}

	public void setImagenLimpia(String imagenLimpia) {
		this.imagenLimpia = imagenLimpia;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public String getIntensidad() {
		return intensidad;
	}

	public void setIntensidad(String intensidad) {
		this.intensidad = intensidad;
	}

	public int getDeacuerdo() {
		return deacuerdo;
	}

	public void setDeacuerdo(int deacuerdo) {
		this.deacuerdo = deacuerdo;
	}

	public int getDesacuerdo() {
		return desacuerdo;
	}

	public void setDesacuerdo(int desacuerdo) {
		this.desacuerdo = desacuerdo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubtipo() {
		return subtipo;
	}

	public void setSubtipo(String subtipo) {
		this.subtipo = subtipo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getYoDeAcuerdo() {
		return yoDeAcuerdo;
	}

	/**
	 * Parses the string to int; a non-numeric value throws NumberFormatException.
	 */
	public void setYoDeAcuerdo(String yoDeAcuerdo) {
		this.yoDeAcuerdo = Integer.parseInt(yoDeAcuerdo);
	}

	public int getYoDesAcuerdo() {
		return yoDesAcuerdo;
	}

	public void setYoDesAcuerdo(String yoDesAcuerdo) {
		this.yoDesAcuerdo = Integer.parseInt(yoDesAcuerdo);
	}

	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}
	
}
