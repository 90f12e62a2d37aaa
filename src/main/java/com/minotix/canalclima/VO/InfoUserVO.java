package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of the logged-in user, parsed from the perfil reply. Numbers such as puntos arrive as
 * JSON numbers or strings and are kept as strings.
 */
public class InfoUserVO {

	String uid;
	String username;
	String foto;
	String puntos;

	/**
	 * A missing key throws JSONException, so a malformed profile never reaches the preferences
	 * with null values.
	 */
	public static InfoUserVO getJsonParse(JSONObject jObjt) throws JSONException {

		InfoUserVO user = new InfoUserVO();

		user.setUid(jObjt.getString("uid"));
		user.setUsername(jObjt.getString("username"));
		user.setFoto(jObjt.getString("foto"));
		user.setPuntos(jObjt.getString("puntos"));

		return user;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getPuntos() {
		return puntos;
	}

	public void setPuntos(String puntos) {
		this.puntos = puntos;
	}

}
