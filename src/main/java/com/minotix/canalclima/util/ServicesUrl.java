/*
 * Builds the GET URLs for the forecast service's alert, vote, report, moon-phase and product
 * endpoints. The constructor reads the user's UID, the stored country and location once, and the
 * language once from the device locale, so an instance keeps those values; a new instance is
 * needed after they change. Each getter only concatenates strings and does no network work.
 */
package com.minotix.canalclima.util;

import android.app.Activity;
import android.util.Log;

import com.minotix.canalclima.VO.LocationVO;

import java.util.Locale;
import java.util.Map;

public class ServicesUrl {

	/**
	 * language always carries a leading slash, so getters append it directly after the previous
	 * segment.
	 */
	String UID, language, inicia,codCountry;
	Map<String, String> map;
	LocationVO location;
	Singleton datos = Singleton.getInstance();
	public ServicesUrl(Activity activity) {
		 this.map = SharedPreferencesHelper.getInfoUser(activity);
		 this.UID = map.get("UID");
		 // Portuguese is sent as "pr"; any other locale sends its own language code, e.g. "/es".
		 if(Locale.getDefault().getLanguage().equals("pt")){
			 this.language = "/pr";
		 }else{
			 this.language = "/" + Locale.getDefault().getLanguage();
		 }
		 this.inicia = "/0";	 
		 this.codCountry = SharedPreferencesHelper.getCountry(activity);
		 this.location = SharedPreferencesHelper.getLocation(activity);
		 
		 // Without a saved country, the code held by the Singleton is used instead.
		 if(codCountry.equals("")){
			 this.codCountry=datos.getCodigo();
		 }
	}

	/**
	 * The inicia parameter hides the field, so the caller chooses the offset: UID "7", language
	 * "/es", offset 20 and country "CO" give .../listadoUltimasAlertas/7/es/20/CO.
	 */
	public String getUrlMisAlerts(int inicia) {
		String url="http://app.forecast.example/servicio/listadoUltimasAlertas/" + UID + language + "/" + inicia +"/" + this.codCountry;
		Log.e("a",url);
		return url;
	}

	/**
	 * Takes the UID as an argument instead of the logged-in user's, and always asks from offset 0.
	 */
	public String getUrlMisAlertsTimeLine(String UID) {
		return "http://app.forecast.example/servicio/listaMisAlertas/" + UID
				+ language + inicia;
	}

	public String getUrlAlertsMap() {


		return "http://app.forecast.example/servicio/mapaAlertasCercanas/" + UID + language + "/"
				+ location.getLatitud() + "/" + location.getLongitud() + "/0/" + this.codCountry;
	}

	public String getUrlFriendAlerts(String UID) {
		return "http://app.forecast.example/servicio/listaMisAlertas/"+ UID + language + inicia;
	}

	public String getUrlListAlert() {
		return "http://app.forecast.example/servicio/listarTipos" + language;
	}

	public String getUrlListAlertType(String idType) {
		return "http://app.forecast.example/servicio/listarSubTipos/" + idType + language;
	}

	/**
	 * like 1 builds the agree URL and 0 the disagree URL; any other value returns an empty string.
	 */
	public String getUrlLike(String idAlert, int like) {
		String url = "";

		if (like == 0) {

			url = "http://app.forecast.example/servicio/desacuerdo/"+ UID + "/" + idAlert;
		} else if (like == 1) {

			url = "http://app.forecast.example/servicio/deacuerdo/"+ UID + "/" + idAlert;
		}
		return url;
	}

	public String getUrlDelete(String idAlert) {
		return "http://app.forecast.example/servicio/eliminar/"+ UID + "/" + idAlert;
	}

	public String getUrlMoonCycle() {
		return "http://app.forecast.example/servicio/verFaseActual/"+ UID + language;
	}

	public String getUrlMoonTips(String idCycle) {
			return "http://app.forecast.example/servicio/verTipsFase/"+ UID + "/"
					+ idCycle + language;
	}

	public String getUrlProducts() {
		
		return "http://app.forecast.example/servicio/productosyservicios/" + language;
	}

	public String getUrlReport(String idAlert, String report) {
		return "http://app.forecast.example/servicio/reportar/"+ UID + "/"
				+ idAlert + "/" + report;
	}

	public String getUrlAlertsHome() {
		return "http://app.forecast.example/servicio/listadoAlertasHome/"+ UID + "/" + this.codCountry;
	}
}
