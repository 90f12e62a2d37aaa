/*
 * Flattens an alert value object into a String-to-String map keyed by the field names sent in
 * requests, with non-text fields rendered as text.
 */
package com.minotix.canalclima.parser;

import com.minotix.canalclima.VO.AlertMapVO;

import java.util.HashMap;
import java.util.Map;

public class AlertClimazeParser {
	
	/**
	 * Builds a fresh HashMap on each call, and a null alert throws NullPointerException at the
	 * first getter. Text getters are stored as returned, so a null field becomes a null value,
	 * which HashMap accepts. Values wrapped in String.valueOf become their text form, e.g. an
	 * agreement count of 3 becomes "3".
	 */
	public static Map<String, String> getAlertMapParser(AlertMapVO alert){
		
		Map<String, String> mapParams = new HashMap<String, String>();
		
		mapParams.put("imagenAlerta", alert.getImagenAlerta());
		mapParams.put("imagenLimpia", alert.getImagenLimpia());
		mapParams.put("latitud", String.valueOf(alert.getLatitud()));
		mapParams.put("longitud", String.valueOf(alert.getLongitud()));
		mapParams.put("intensidad", alert.getIntensidad());
		mapParams.put("deacuerdo", String.valueOf(alert.getDeacuerdo()));
		mapParams.put("desacuerdo", String.valueOf(alert.getDesacuerdo()));
		mapParams.put("id", alert.getId());
		mapParams.put("subtipo", alert.getSubtipo());
		mapParams.put("tipo", alert.getTipo());
		mapParams.put("username", alert.getUsername());
		mapParams.put("idTipo", String.valueOf(alert.getIdTipo()));
		mapParams.put("yodeacuerdo", String.valueOf(alert.getYoDeAcuerdo()));
		mapParams.put("yodesacuerdo", String.valueOf(alert.getYoDesAcuerdo()));
		mapParams.put("ciudad", alert.getCiudad());
		
		
		return mapParams;
	}

}
