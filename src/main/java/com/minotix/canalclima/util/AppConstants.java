/*
 * Holds the server endpoints as string constants. Each one is built by appending a path segment to
 * one of two base URLs, one for service calls and one for photo uploads.
 */
package com.minotix.canalclima.util;

public class AppConstants {
	
	
	/**
	 * Base for the upload endpoints; only UPLOAD_ALERT_PHOTO and UPLOAD_AVATAR_PHOTO build on it.
	 */
	public static final String URL_UPLOAD = "http://app.weather-service.example/subida/";
	/**
	 * Base for every other endpoint below, so changing this one value moves all of them at once.
	 */
	public static final String URL_BASE = "http://app.weather-service.example/servicio/";
	public static final String LIST_ALERTS_TYPE = URL_BASE+"listarSubTipos/";
	public static final String LIST_ALERTS = URL_BASE+"listarTipos";
	public static final String LOGIN_CC =URL_BASE+"login/";
	/**
	 * LOGIN_FB and CREATE_ACCOUNT resolve to the same path, so both calls reach one endpoint.
	 */
	public static final String LOGIN_FB =URL_BASE+"crearusuario/";
	public static final String CREATE_ACCOUNT = URL_BASE+"crearusuario/";
	public static final String RECOVERY = URL_BASE+"recuperarPwd/";
	public static final String REPORT_ALERT = URL_BASE+"reportar/";
	public static final String LIST_ALERTS_LAST = URL_BASE+"listadoUltimasAlertas/";
	public static final String ALERTS_HOME = URL_BASE+"listadoAlertasHome/";
	public static final String LIST_ALERTS_NEAR = URL_BASE+"mapaAlertasCercanas/";
	public static final String LIST_ALERTS_ALL = URL_BASE+"mapaAlertasTodas/";
	public static final String TIMELINE_ALERTS = URL_BASE+"listaMisAlertas/";
	public static final String MOON_CYCLE = URL_BASE+"verFaseActual/";
	public static final String MOON_TIPS = URL_BASE+"verTipsFase/";
	/**
	 * Upload endpoints join URL_UPLOAD rather than URL_BASE, so they follow the upload base if it
	 * changes.
	 */
	public static final String UPLOAD_ALERT_PHOTO = URL_UPLOAD+"crear_alerta_foto/";
	public static final String UPLOAD_AVATAR_PHOTO = URL_UPLOAD+"imagen_avatar/";
	public static final String INFO_USER = URL_BASE+"perfil/";
	public static final String DE_ACUERDO = URL_BASE+"deacuerdo/";
	public static final String DES_ACUERDO = URL_BASE+"desacuerdo/";
	public static final String PRODUCTS_SERVICES = URL_BASE+"productosyservicios/";
	public static final String DELETE_ALERT = URL_BASE+"eliminar/";
	public static final String CHANGE_PASS = URL_BASE+"actualizarPwd/";
	public static final String PUSH = URL_BASE+"registrarPush/";
	
	

}
