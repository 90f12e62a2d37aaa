/*
 * Holds one entry from a list of recent alerts, filled from JSON by setJsonParse. It carries the
 * same alert data as AlertMapVO but adds fecha and uid and keeps id_tipo as a string. The numeric
 * values arrive as strings and are parsed in the factory, including yoDeAcuerdo and yoDesAcuerdo
 * before their int setters are called.
 */
package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

public class LastAlertsVO {
	
	String imagenAlerta;
	String imagenLimpia;
	String fecha;
	double latitud;
	double longitud;
	String intensidad;
	int deacuerdo;
	int desacuerdo;
	String id;
	String subtipo;
	String tipo;
	String username;
	String uid;
	String idTipo;
	
	/**
	 * These stay 0 when parsing stops before reaching them.
	 */
	int yoDeAcuerdo;
	int yoDesAcuerdo;
	

	public LastAlertsVO() {
		
	}
	
	/**
	 * Parsing order differs from field order: uid and the vote counts come early, so a missing uid
	 * skips every later field, including the coordinates. A JSONException is printed and the
	 * partial object is returned. A NumberFormatException from a non-numeric count or coordinate
	 * reaches the caller.
	 */
	public static LastAlertsVO setJsonParse(JSONObject jObjt) {
		
		LastAlertsVO alert = new LastAlertsVO();
		
		try {
			alert.setImagenAlerta(jObjt.getString("imagenAlerta"));
			alert.setImagenLimpia(jObjt.getString("imagenLimpia"));
			alert.setUid(jObjt.getString("uid"));
			alert.setDeacuerdo(Integer.parseInt(jObjt.getString("deacuerdo")));			
			alert.setDesacuerdo(Integer.parseInt(jObjt.getString("desacuerdo")));
			alert.setLatitud(Double.parseDouble(jObjt.getString("latitud")));
			alert.setLongitud(Double.parseDouble(jObjt.getString("longitud")));
			alert.setIntensidad(jObjt.getString("intensidad"));
			// Parsed here, so the setter takes an int, unlike the string setter in AlertMapVO.
			alert.setYoDeAcuerdo(Integer.parseInt(jObjt.getString("yoDeAcuerdo")));			
			alert.setYoDesAcuerdo(Integer.parseInt(jObjt.getString("yoDesAcuerdo")));
			alert.setId(jObjt.getString("id"));
			alert.setSubtipo(jObjt.getString("subtipo"));
			alert.setTipo(jObjt.getString("tipo"));
			alert.setUsername(jObjt.getString("username"));
			// Stored as a string, whereas AlertMapVO reads id_tipo with getInt.
			alert.setIdTipo(jObjt.getString("id_tipo"));
			// fecha is read last, so any earlier missing key leaves it null.
			alert.setFecha(jObjt.getString("fecha"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return alert;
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

	public String getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(String id_tipo) {
		this.idTipo = id_tipo;
	}

	public int getYoDeAcuerdo() {
		return yoDeAcuerdo;
	}

	public void setYoDeAcuerdo(int yoDeAcuerdo) {
		this.yoDeAcuerdo = yoDeAcuerdo;
	}

	public int getYoDesAcuerdo() {
		return yoDesAcuerdo;
	}

	public void setYoDesAcuerdo(int yoDesAcuerdo) {
		this.yoDesAcuerdo = yoDesAcuerdo;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
