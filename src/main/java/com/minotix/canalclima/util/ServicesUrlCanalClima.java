/*
 * Builds query-string URLs for the climate web service and one reverse-geocoding URL for the
 * Google Maps Geocoding API. The constructor reads the stored location, unit setting and country
 * from SharedPreferences and the language from the device locale, so every URL from one instance
 * uses those same values. Each getter only concatenates strings; none escapes its arguments.
 */
package com.minotix.canalclima.util;

import android.app.Activity;

import com.minotix.canalclima.VO.LocationVO;

import java.util.Locale;

public class ServicesUrlCanalClima {

	String urlBaseClimate = "http://apps.forecast.example:82/Service1.asmx/";
	LocationVO location;
	/**
	 * longitud and codLang hold query fragments with their leading "&" so getters can join them
	 * without separators.
	 */
	String longitud = "&longitude=";
	String codLang = "&codIdioma=";
	String language, unity;
	GPSTracker gps;
	Activity activity;
	String codCountry = "";
	Singleton datos = Singleton.getInstance();

	public ServicesUrlCanalClima(Activity activity) {
		this.activity = activity;
		this.location = SharedPreferencesHelper.getLocation(activity);
		gps = new GPSTracker(activity);
		// Portuguese becomes "pr"; other languages are expanded by getLanguage.
		if (Locale.getDefault().getLanguage().equals("pt")) {
			this.language = "pr";
		} else {
			this.language = getLanguage(Locale.getDefault().getLanguage());
		}
		this.unity = SharedPreferencesHelper.getUnity(activity);
		this.codCountry = SharedPreferencesHelper.getCountry(activity);
		
		// Falls back to the Singleton's country code when none is saved.
		if(codCountry.equals("")){
			this.codCountry=datos.getCodigo();
		}
	}

	/**
	 * Builds an upper-case/lower-case pair, e.g. "es" gives "ES-es".
	 */
	private String getLanguage(String lang) {

		lang = lang.toUpperCase() + "-" + lang;

		return lang;

	}

	public String getUrlClimateHourly() {

		return urlBaseClimate + "getClimateBylatlong?latitude="
				+ location.getLatitud() + longitud + location.getLongitud() + codLang
				+ language + "&units=" + unity + "&codCountry="+this.codCountry;
	}

	/* Get Country Code google */
	public String getCodCountryGoogle() {

		// Asks Google's geocoder for the address at the stored coordinates, from which the caller
		// can take a country code.
		return "https://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ location.getLatitud() + "," + location.getLongitud() + "&sensor=true";
	}

	public String getUrlClimateHourlyNewCity(String latitudCity,
			String longitudCity) {

		return urlBaseClimate + "getClimateBylatlong?latitude="
				+ latitudCity + longitud + longitudCity + codLang + language
				+ "&units=" + unity + "&codCountry="+this.codCountry;

	}

	/**
	 * The city name is appended last, as given.
	 */
	public String getUrlClimateNewCityCode(String idCodCity, String nombreciudad) {
		
		return urlBaseClimate + "getClimateByCode?code="
				+ idCodCity + codLang + language + "&units=" + unity
				+ "&codCountry="+this.codCountry+"&cityName="+nombreciudad;

	}

	public String getUrlClimateNewCityCodeHour(String idCodCity, String nombreciudad) {
		
		return urlBaseClimate + "getClimateHourlyByCode?code="
				+ idCodCity + codLang + language + "&units=" + unity
				+ "&codCountry="+this.codCountry+"&cityName="+nombreciudad;

	}

	
	public String getUrlClimateHour() {

		return urlBaseClimate + "getClimateHourlyBylatlong?latitude="
				+ location.getLatitud() + longitud + location.getLongitud()
				+ codLang + language + "&units=" + unity
				+ "&codCountry="+this.codCountry;
	}

	public String getUrlSearchCity(String city) {
		

		return urlBaseClimate + "searchCity?search="+city+codLang+language+"&codCountry="+this.codCountry;

	}
}
