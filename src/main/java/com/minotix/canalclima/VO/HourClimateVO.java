/*
 * Holds one hour of forecast values as strings, with plain accessors and no JSON parsing of its
 * own.
 */
package com.minotix.canalclima.VO;

public class HourClimateVO {
	
	/**
	 * Hora, Precipitacion and Punto_Rocio are capitalised, so their setters can assign them
	 * without this.
	 */
	String Hora;
	String Precipitacion;
	String Punto_Rocio;
	String humedad;
	String sensacion;
	
	public String getHora() {
		return Hora;
	}
	public void setHora(String hora) {
		Hora = hora;
	}
	public String getPrecipitacion() {
		return Precipitacion;
	}
	public void setPrecipitacion(String precipitacion) {
		Precipitacion = precipitacion;
	}
	public String getPunto_Rocio() {
		return Punto_Rocio;
	}
	public void setPunto_Rocio(String punto_Rocio) {
		Punto_Rocio = punto_Rocio;
	}
	public String getHumedad() {
		return humedad;
	}
	public void setHumedad(String humedad) {
		this.humedad = humedad;
	}
	public String getSensacion() {
		return sensacion;
	}
	public void setSensacion(String sensacion) {
		this.sensacion = sensacion;
	}
	
}
