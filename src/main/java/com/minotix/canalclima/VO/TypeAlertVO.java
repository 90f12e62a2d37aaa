/*
 * Holds one alert type's image, id, subtype text, type name and intensity flag; setDataJsonParse
 * fills a new instance from a JSON object and callers read it back through the getters.
 */
package com.minotix.canalclima.VO;

import com.minotix.canalclima.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeAlertVO {

	String imagen;
	String id_tipo;
	String subtipos;
	String tipo;
	boolean intensidad;
	
	/**
	 * Keys are read in the order shown. If a key is missing, getString throws a JSONException,
	 * which is printed and swallowed. The returned object keeps the fields set before the failure
	 * and leaves the rest null or false. It never returns null.
	 */
	public static TypeAlertVO setDataJsonParse(JSONObject jObjt){
		
		TypeAlertVO type = new TypeAlertVO();
		
		try {
			
			type.setImagen(jObjt.getString("imagen"));
			type.setId_tipo(jObjt.getString("id_tipo"));
			type.setSubtipos(jObjt.getString("subtipos"));
			type.setTipo(jObjt.getString("tipo"));
			
			// intensidad arrives as a string, and Util.getBoolean converts it to the boolean
			// field.
			type.setIntensidad(Util.getBoolean(jObjt.getString("intensidad")));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
			
		return type;		
	}
		
	public boolean isIntensidad() {
		return intensidad;
	}
	public void setIntensidad(boolean intensidad) {
		this.intensidad = intensidad;
	}
	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
	public String getId_tipo() {
		return id_tipo;
	}
	public void setId_tipo(String id_tipo) {
		this.id_tipo = id_tipo;
	}
	public String getSubtipos() {
		return subtipos;
	}
	public void setSubtipos(String subtipos) {
		this.subtipos = subtipos;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
}
