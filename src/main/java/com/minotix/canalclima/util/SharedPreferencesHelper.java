/*
 * Persists app state in several private SharedPreferences files, one per topic: the user's
 * profile, two coordinate pairs, a cached alert, the unit setting, country and city choices, and
 * cached home and detail weather. Each setter opens its file, writes string entries through an
 * editor and commits; each getter opens the same file and rebuilds a value object or map, falling
 * back to a default for any key not yet written. A setter and its getter are linked only by using
 * the same file name and key, and the two static fields are merely reused handles for whichever
 * file the latest call opened.
 */
package com.minotix.canalclima.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.minotix.canalclima.VO.AlertMapVO;
import com.minotix.canalclima.VO.DetailClimateVO;
import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.VO.LocationVO;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesHelper {


    /**
     * Each constant is a SharedPreferences file name, not a key; INFO_USER and INFO_ALERT have the
     * same values as in SharedPreferencesHelperPush, so both classes read and write those two
     * files.
     */
    static final String INFO_USER = "InfoUser";
    static final String INFO_LOCATION = "InfoLocation";
    static final String INFO_MY_LOCATION = "InfoMyLocation";
    static final String INFO_ALERT = "InfoAlert";
    static final String UNITY = "InfoUnidades";
    static final String HOME_INFO = "InfoHome";
    static final String HOME_CLIMATE_INFO = "InfoHomeClimate";
    static final String COUNTRY ="CodigoPais";
    static final String COUNTRYDEFAULT ="CodigoPaisdefault";
    static final String CIUDAD ="Ciudad";

    /**
     * Reassigned at the start of every method, so they only hold the file and editor opened by the
     * most recent call; no method relies on their earlier value.
     */
    static SharedPreferences userInfo;
    static SharedPreferences.Editor editorInfo;
    /**
     * All fourteen keys must be present in map: a missing one makes get return null and toString
     * throw NullPointerException before commit, so nothing from this call is saved. Numeric values
     * such as latitud or deacuerdo are stored as text and parsed back by getInfoAlert.
     */
    public static void setInfoAlert(Context mContext, Map<String, String> map) {
        userInfo = mContext.getSharedPreferences(INFO_ALERT, Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.putString("imagenAlerta",map.get("imagenAlerta").toString());
        editorInfo.putString("imagenLimpia",map.get("imagenLimpia").toString());
        editorInfo.putString("latitud",map.get("latitud").toString());
        editorInfo.putString("longitud",map.get("longitud").toString());
        editorInfo.putString("intensidad",map.get("intensidad").toString());
        editorInfo.putString("deacuerdo",map.get("deacuerdo").toString());
        editorInfo.putString("desacuerdo",map.get("desacuerdo").toString());
        editorInfo.putString("id",map.get("id").toString());
        editorInfo.putString("subtipo",map.get("subtipo").toString());
        editorInfo.putString("tipo",map.get("tipo").toString());
        editorInfo.putString("idTipo",map.get("idTipo").toString());
        editorInfo.putString("username",map.get("username").toString());
        editorInfo.putString("yodeacuerdo",map.get("yodeacuerdo").toString());
        editorInfo.putString("yodesacuerdo",map.get("yodesacuerdo").toString());
        // commit writes to disk synchronously on the calling thread; its boolean success result is
        // ignored here and in the other setters.
        editorInfo.commit();
    }

    /**
     * Needs setInfoAlert to have run first: with nothing stored, the "" defaults reach
     * Double.parseDouble and Integer.parseInt, which throw NumberFormatException. For example a
     * stored latitud of "-12.05" becomes the double -12.05 and deacuerdo "3" the int 3.
     */
    public static AlertMapVO getInfoAlert(Context mContext) {
        userInfo = mContext.getSharedPreferences(INFO_ALERT, Context.MODE_PRIVATE);
        AlertMapVO alert=new AlertMapVO();
        alert.setImagenAlerta(userInfo.getString("imagenAlerta", ""));
        alert.setImagenLimpia(userInfo.getString("imagenLimpia", ""));
        alert.setLatitud(Double.parseDouble(userInfo.getString("latitud", "")));
        alert.setLongitud(Double.parseDouble(userInfo.getString("longitud", "")));
        alert.setIntensidad(userInfo.getString("intensidad", ""));
        alert.setDeacuerdo(Integer.parseInt(userInfo.getString("deacuerdo", "")));
        alert.setDesacuerdo(Integer.parseInt(userInfo.getString("desacuerdo", "")));
        alert.setId(userInfo.getString("id", ""));
        alert.setIdTipo(Integer.parseInt(userInfo.getString("idTipo", "")));
        alert.setSubtipo(userInfo.getString("subtipo", ""));
        alert.setTipo(userInfo.getString("tipo", ""));
        alert.setUsername(userInfo.getString("username", ""));
        alert.setYoDeAcuerdo(userInfo.getString("yodeacuerdo", ""));
        alert.setYoDesAcuerdo(userInfo.getString("yodesacuerdo", ""));
        // setInfoAlert writes no ciudad key, so this gives the "" default unless other code has
        // stored one in this file.
        alert.setCiudad(userInfo.getString("ciudad", ""));
        return alert;
    }

    public static void setUnity(Context mContext, String unity) {
        userInfo = mContext.getSharedPreferences(UNITY, Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.putString("unidad", unity);
        editorInfo.commit();
    }

    public static String getUnity(Context mContext) {
        userInfo = mContext.getSharedPreferences(UNITY, Context.MODE_PRIVATE);
        // Returns "metric" until setUnity has stored a value.
        return userInfo.getString("unidad", "metric");
    }

    /**
     * Code and name go together into the COUNTRYDEFAULT file, where getCountry and getNameCountry
     * read them; setCountryDefault uses the other file, COUNTRY.
     */
    public static void setCountry(Context mContext, String codCountry ,String nombrePais){
        userInfo=mContext.getSharedPreferences(COUNTRYDEFAULT,Context.MODE_PRIVATE);
        editorInfo=userInfo.edit();
        editorInfo.putString("CodPais",codCountry);
        editorInfo.putString("Pais",nombrePais);
        editorInfo.commit();
    }
    public static void setCountryDefault(Context mContext, String nombrePais){
        userInfo=mContext.getSharedPreferences(COUNTRY,Context.MODE_PRIVATE);
        editorInfo=userInfo.edit();
        editorInfo.putString("PaisD",nombrePais);
        editorInfo.commit();
    }
    /**
     * Reads the same PaisD entry as getNameCountrydefault, so both return the same string, "" if
     * setCountryDefault was never called.
     */
    public static String getCountryDefault(Context mContext){
        userInfo=mContext.getSharedPreferences(COUNTRY,Context.MODE_PRIVATE);
        return userInfo.getString("PaisD","");
    }
    /**
     * The name is stored under key Ciudad in the file named by CIUDAD; getPais opens that file by
     * the literal "Ciudad", which is the same name.
     */
    public static void setPais(Context mContext, String nombrePais){
        userInfo=mContext.getSharedPreferences(CIUDAD,Context.MODE_PRIVATE);
        editorInfo=userInfo.edit();
        editorInfo.putString("Ciudad",nombrePais);
        editorInfo.commit();
    }
    public static String getPais(Context mContext){
        userInfo=mContext.getSharedPreferences("Ciudad",Context.MODE_PRIVATE);
        return userInfo.getString("Ciudad","");
    }
    public static String getCountry(Context mContext){
        userInfo=mContext.getSharedPreferences(COUNTRYDEFAULT,Context.MODE_PRIVATE);
        return userInfo.getString("CodPais","");
    }
    public static String getNameCountry(Context mContext){
        // "Pais" is stored by setCountry in the same file as "CodPais"
        userInfo=mContext.getSharedPreferences(COUNTRYDEFAULT,Context.MODE_PRIVATE);
        return userInfo.getString("Pais","");
    }
    public static String getNameCountrydefault(Context mContext){
        userInfo=mContext.getSharedPreferences(COUNTRY,Context.MODE_PRIVATE);
        return userInfo.getString("PaisD","");
    }


    /**
     * UID, username, photo and points must be present or toString throws NullPointerException.
     * Status and Facebook are passed through as they are, so a missing one puts null, which
     * SharedPreferences treats as removing the key, and getInfoUser then reports "false". The
     * input key Facebook is stored as facebook.
     */
    public static void setInfoUser(Context mContext, Map<String, String> map) {
        userInfo = mContext.getSharedPreferences(INFO_USER, Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.putString("UID",map.get("UID").toString());
        editorInfo.putString("username",map.get("username").toString());
        editorInfo.putString("photo",map.get("photo").toString());
        editorInfo.putString("points",map.get("points").toString());
        editorInfo.putString("Status",map.get("Status"));
        editorInfo.putString("facebook",map.get("Facebook"));
        editorInfo.commit();
    }
    /**
     * All six keys are written on each call; a null field removes its key, so getHomeInfo returns
     * "" for it.
     */
    public static void setHomeInfo(Context mContext, HomeClimate home){
        userInfo = mContext.getSharedPreferences(HOME_INFO,Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();

        editorInfo.putString("nameCity",home.getNameCity());
        editorInfo.putString("probabilidad_lluvia",home.getProbabilidad_lluvia());
        editorInfo.putString("temperatura",home.getTemperatura());
        editorInfo.putString("tiempo_actual",home.getTiempo_actual());
        editorInfo.putString("viento",home.getViento());
        editorInfo.putString("vista_satelital",home.getVista_satelital());
        editorInfo.commit();
    }
    /**
     * Empties the whole InfoHome file, so a later getHomeInfo returns a HomeClimate whose fields
     * are all "".
     */
    public static void clearHomeInfo(Context mContext){
        userInfo = mContext.getSharedPreferences(HOME_INFO,Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.clear();
        editorInfo.commit();
    }
    public static HomeClimate getHomeInfo(Context mContext){
        userInfo = mContext.getSharedPreferences(HOME_INFO, Context.MODE_PRIVATE);
        HomeClimate home_info = new HomeClimate();

        home_info.setNameCity(userInfo.getString("nameCity", ""));
        home_info.setProbabilidad_lluvia(userInfo.getString("probabilidad_lluvia", ""));
        home_info.setTemperatura(userInfo.getString("temperatura", ""));
        home_info.setTiempo_actual(userInfo.getString("tiempo_actual", ""));
        home_info.setViento(userInfo.getString("viento", ""));
        home_info.setVista_satelital(userInfo.getString("vista_satelital", ""));

        return home_info;
    }
    /**
     * Keys here must match getHomeClimateInfo exactly, including case such as SenTermica and
     * PtoRocio, or the getter silently returns "".
     */
    public static void setClimateInfo(Context mContext, DetailClimateVO home){
        userInfo = mContext.getSharedPreferences(HOME_CLIMATE_INFO,Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.putString("temperatura", home.getTemperatura());
        editorInfo.putString("SenTermica", home.getSenTermica());
        editorInfo.putString("humedad", home.getHumedad());
        editorInfo.putString("PtoRocio", home.getPtoRocio());
        editorInfo.putString("ProbLluvia", home.getProbLluvia());
        editorInfo.putString("VelViento", home.getVelViento());
        editorInfo.putString("DirViento", home.getDirViento());
        editorInfo.commit();
    }
    public static DetailClimateVO getHomeClimateInfo(Context mContext){
        userInfo = mContext.getSharedPreferences(HOME_CLIMATE_INFO, Context.MODE_PRIVATE);
        DetailClimateVO home_climate = new DetailClimateVO();

        home_climate.setTemperatura(userInfo.getString("temperatura", ""));
        home_climate.setSenTermica(userInfo.getString("SenTermica", ""));
        home_climate.setHumedad(userInfo.getString("humedad", ""));
        home_climate.setPtoRocio(userInfo.getString("PtoRocio", ""));
        home_climate.setProbLluvia(userInfo.getString("ProbLluvia", ""));
        home_climate.setVelViento(userInfo.getString("VelViento", ""));
        home_climate.setDirViento(userInfo.getString("DirViento", ""));

        return home_climate;
    }
    /**
     * Empties the InfoHomeClimate file; getHomeClimateInfo then returns "" for every field.
     */
    public static void clearHomeClimateInfo(Context mContext){
        userInfo = mContext.getSharedPreferences(HOME_CLIMATE_INFO,Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.clear();
        editorInfo.commit();
    }

    /**
     * Afterwards getInfoUser returns "" for the four profile fields and "false" for Status and
     * facebook.
     */
    public static void clearInfoUser(Context mContext){
        userInfo = mContext.getSharedPreferences(INFO_USER,Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.clear();
        editorInfo.commit();
    }
    /**
     * The map always has all six keys; it uses lower-case facebook where setInfoUser reads
     * Facebook, so passing this map straight back to setInfoUser stores null for it.
     */
    public static Map<String, String> getInfoUser(Context mContext) {
        userInfo = mContext.getSharedPreferences(INFO_USER, Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("UID", userInfo.getString("UID", ""));
        map.put("username", userInfo.getString("username", ""));
        map.put("photo", userInfo.getString("photo", ""));
        map.put("points", userInfo.getString("points", ""));
        map.put("Status", userInfo.getString("Status", "false"));
        map.put("facebook", userInfo.getString("facebook", "false"));
        return map;
    }
    /**
     * setMyLocation keeps a second pair in INFO_MY_LOCATION, so the two coordinate pairs never
     * overwrite each other.
     */
    public static void setLocation(Context mContext, String longitud, String latitud) {
        userInfo = mContext.getSharedPreferences(INFO_LOCATION, Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.putString("longitud", longitud);
        editorInfo.putString("latitud", latitud);
        editorInfo.commit();
    }
    public static void setMyLocation(Context mContext, String longitud, String latitud) {
        userInfo = mContext.getSharedPreferences(INFO_MY_LOCATION, Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        editorInfo.putString("longitud", longitud);
        editorInfo.putString("latitud", latitud);
        editorInfo.commit();
    }
    /**
     * Unset coordinates come back as the string "0".
     */
    public static LocationVO getLocation(Context mContext) {
        userInfo = mContext.getSharedPreferences(INFO_LOCATION, Context.MODE_PRIVATE);
        LocationVO location = new LocationVO();

        location.setLatitud(userInfo.getString("longitud", "0"));
        location.setLongitud(userInfo.getString("latitud", "0"));

        return location;
    }
    public static LocationVO getMyLocation(Context mContext) {
        userInfo = mContext.getSharedPreferences(INFO_MY_LOCATION, Context.MODE_PRIVATE);
        LocationVO location = new LocationVO();

        location.setLatitud(userInfo.getString("longitud", "0"));
        location.setLongitud(userInfo.getString("latitud", "0"));

        return location;
    }
    /**
     * Returns true only for the exact lower-case string "true"; "false", "TRUE" or any other text
     * give false, and a null status throws NullPointerException. This pairs with the "false"
     * defaults of getInfoUser.
     */
    public static boolean getBooleanMap(String status) {
        boolean temp = false;
        if (status.equals("true"))
            temp = true;
        else if (status.equals("false"))
            temp = false;

        return temp;
    }

}
