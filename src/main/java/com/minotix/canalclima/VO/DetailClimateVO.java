/*
 * Holds the detailed weather readings for one place as the strings the JSON carries, with no
 * number or unit conversion. setJsonParse copies each of the seven keys into its field.
 */
package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailClimateVO {
	
	/**
	 * The capitalised fields are assigned without this in their setters. That works only because
	 * the parameter names start in lower case and so do not shadow them.
	 */
	String temperatura;
	String humedad;
	String SenTermica;
	String VelViento;
	String PtoRocio;
	String ProbLluvia;
	String DirViento;

	public DetailClimateVO() {
	}
	
	/**
	 * Keys are read in a fixed order. The first missing key ends the copy and leaves the later
	 * fields null, and the partly filled object is still returned.
	 */
	public static DetailClimateVO setJsonParse(JSONObject jObjt) {
		
		DetailClimateVO climate = new DetailClimateVO();
		
		try {
			climate.setTemperatura(jObjt.getString("temperatura"));
			climate.setSenTermica(jObjt.getString("SenTermica"));
			climate.setHumedad(jObjt.getString("humedad"));
			climate.setPtoRocio(jObjt.getString("PtoRocio"));
			climate.setProbLluvia(jObjt.getString("ProbLluvia"));
			climate.setVelViento(jObjt.getString("VelViento"));
			climate.setDirViento(jObjt.getString("DirViento"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return climate;
	}

	public String getDirViento() {
		return DirViento;
	}

	public void setDirViento(String dirViento) {
		DirViento = dirViento;
	}

	public String getProbLluvia() {
		return ProbLluvia;
	}

	public void setProbLluvia(String probLluvia) {
		ProbLluvia = probLluvia;
	}

	public String getPtoRocio() {
		return PtoRocio;
	}

	public void setPtoRocio(String ptoRocio) {
		PtoRocio = ptoRocio;
	}

	public String getSenTermica() {
		return SenTermica;
	}

	public void setSenTermica(String senTermica) {
		SenTermica = senTermica;
	}

	public String getVelViento() {
		return VelViento;
	}

	public void setVelViento(String velViento) {
		VelViento = velViento;
	}

	public String getHumedad() {
		return humedad;
	}

	public void setHumedad(String humedad) {
		this.humedad = humedad;
	}

	public String getTemperatura() {
		return temperatura;
	}

	public void setTemperatura(String temperatura) {
		this.temperatura = temperatura;
	}
	

}
