package com.minotix.canalclima.VO;

/**
 * One day of the forecast. It has no JSON parser of its own: CanalClimaParseList fills it.
 * imagen is the URL of the weather icon.
 */
public class DaysClimateVO {

	String dia;
	String description;
	String imagen;
	String rango_temp;

	public String getDia() {
		return dia;
	}

	public void setDia(String dia) {
		this.dia = dia;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getRango_temp() {
		return rango_temp;
	}

	public void setRango_temp(String rango_temp) {
		this.rango_temp = rango_temp;
	}

}
