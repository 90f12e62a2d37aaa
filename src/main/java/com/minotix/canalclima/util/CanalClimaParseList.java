/*
 * Converts JSON arrays from the weather service into lists of value objects: hourly readings,
 * daily forecasts and city search results. Each method walks the array by index, fills a new
 * object from fixed keys with getString, and adds it only when every key was read. An element that
 * fails is logged and dropped, so the returned list can be shorter than the array. An empty array
 * yields an empty list, and a null array throws on length().
 */
package com.minotix.canalclima.util;

import com.minotix.canalclima.VO.DaysClimateVO;
import com.minotix.canalclima.VO.HourClimateVO;
import com.minotix.canalclima.VO.SearchCityVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanalClimaParseList {
	
	/**
	 * Key casing is mixed ("Hora" versus "humedad") and must match the payload exactly, because
	 * getString looks keys up case-sensitively and throws JSONException when one is missing.
	 */
	public static List<HourClimateVO> listHourClimate(JSONArray jArray){
		
		List<HourClimateVO> listHour = new ArrayList<HourClimateVO>();
		
		for (int i = 0; i < jArray.length(); i++) {
			
			HourClimateVO hour = new HourClimateVO();
			
			try {
				
				JSONObject jObjt = jArray.getJSONObject(i);
				
				hour.setHora(jObjt.getString("Hora"));
				hour.setPrecipitacion(jObjt.getString("Precipitacion"));
				hour.setPunto_Rocio(jObjt.getString("Punto_Rocio"));
				hour.setHumedad(jObjt.getString("humedad"));
				hour.setSensacion(jObjt.getString("sensacion"));
				
				// Reached only when all five reads succeed, so a half-filled object never enters
				// the list.
				listHour.add(hour);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
		
		return listHour;
		
	}
	
	
	public static List<DaysClimateVO> listDaysClimate(JSONArray jArray){
		
		List<DaysClimateVO> listDay = new ArrayList<DaysClimateVO>();
		
		for (int i = 0; i < jArray.length(); i++) {
			
			DaysClimateVO day = new DaysClimateVO();
			
			try {
				
				JSONObject jObjt = jArray.getJSONObject(i);
				
				day.setDescription(jObjt.getString("description"));
				day.setDia(jObjt.getString("dia"));
				day.setImagen(jObjt.getString("imagen"));
				day.setRango_temp(jObjt.getString("rango_temp"));
				
				listDay.add(day);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
		return listDay;
		
	}
	
	/**
	 * A missing key or a non-object element skips just that city: three items where the second
	 * lacks "Pais" return a list of two.
	 */
	public static List<SearchCityVO> listSearchCity(JSONArray jArray){
		
		List<SearchCityVO> listCity = new ArrayList<SearchCityVO>();
		
		for (int i = 0; i < jArray.length(); i++) {
			
			SearchCityVO city = new SearchCityVO();
			
			try {
				
				JSONObject jObjt = jArray.getJSONObject(i);
				
				city.setIdLocation(jObjt.getString("idLocation"));
				city.setNombre(jObjt.getString("Nombre"));
				city.setCountry(jObjt.getString("Country"));
				city.setDepartamento(jObjt.getString("Departamento"));
				city.setPais(jObjt.getString("Pais"));
				city.setLatitud(jObjt.getString("latitud"));
				city.setLongitud(jObjt.getString("longitud"));
				// Every parsed city gets favourite value 0; the payload is not read for it.
				city.setFavorite(0);
				
				listCity.add(city);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
		
		return listCity;
		
	}

}
