package com.minotix.canalclima.util;

import android.app.Activity;
import android.util.Log;

import com.minotix.canalclima.VO.LocationVO;

import java.util.Locale;
import java.util.Map;

public class ServicesUrl {

	String UID, language, inicia,codCountry;
	Map<String, String> map;
	LocationVO location;
	Singleton datos = Singleton.getInstance();
	public ServicesUrl(Activity activity) {
		 this.map = SharedPreferencesHelper.getInfoUser(activity);
		 this.UID = map.get("UID");
		 if(Locale.getDefault().getLanguage().equals("pt")){
			 this.language = "/pr";
		 }else{
			 this.language = "/" + Locale.getDefault().getLanguage();
		 }
		 this.inicia = "/0";	 
		 this.codCountry = SharedPreferencesHelper.getCountry(activity);
		 this.location = SharedPreferencesHelper.getLocation(activity);
		 
		 if(codCountry.equals("")){
			 this.codCountry=datos.getCodigo();
		 }
	}

	public String getUrlMisAlerts(int inicia) {
		String url="http://app.forecast.example/servicio/listadoUltimasAlertas/" + UID + language + "/" + inicia +"/" + this.codCountry;
		Log.e("a",url);
		return url;
	}

	public String getUrlMisAlertsTimeLine(String UID) {
		String url="http://app.forecast.example/servicio/listaMisAlertas/" + UID
				+ language + inicia;
		return url;
	}

	public String getUrlAlertsMap() {


		String url = "http://app.forecast.example/servicio/mapaAlertasCercanas/" + UID + language + "/"
				+ location.getLatitud() + "/" + location.getLongitud() + "/0/" + this.codCountry;
		return url;
	}

	public String getUrlFriendAlerts(String UID) {
		String url = "http://app.forecast.example/servicio/listaMisAlertas/"+ UID + language + inicia;
		return url;
	}

	public String getUrlListAlert() {
		String url = "http://app.forecast.example/servicio/listarTipos" + language;
		return url;
	}

	public String getUrlListAlertType(String idType) {
		String url = "http://app.forecast.example/servicio/listarSubTipos/" + idType + language;
		return url;
	}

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
		String url = "http://app.forecast.example/servicio/eliminar/"+ UID + "/" + idAlert;

		return url;
	}

	public String getUrlMoonCycle() {
		String url = "http://app.forecast.example/servicio/verFaseActual/"+ UID + language;

		return url;
	}

	public String getUrlMoonTips(String idCycle) {
			String url = "http://app.forecast.example/servicio/verTipsFase/"+ UID + "/"
					+ idCycle + language;
		return url;
	}

	public String getUrlProducts() {
		
		String url = "http://app.forecast.example/servicio/productosyservicios/" + language;
		return url;
	}

	public String getUrlReport(String idAlert, String report) {
		String url = "http://app.forecast.example/servicio/reportar/"+ UID + "/"
				+ idAlert + "/" + report;
		return url;
	}

	public String getUrlAlertsHome() {
		String url = "http://app.forecast.example/servicio/listadoAlertasHome/"+ UID + "/" + this.codCountry;
		return url;
	}
}
