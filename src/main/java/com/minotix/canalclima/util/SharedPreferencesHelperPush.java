/*
 * Keeps a single push flag in the same InfoAlert preferences file that SharedPreferencesHelper
 * uses for the cached alert, under its own key push, so the two classes share the file without
 * touching each other's keys. getInfoAlert returns it as a one-entry map.
 */
package com.minotix.canalclima.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesHelperPush {


    static final String INFO_USER = "InfoUser";
    static final String INFO_ALERT = "InfoAlert";

    static SharedPreferences userInfo;
    static SharedPreferences.Editor editorInfo;
    public static void setInfoAlert(Context mContext, Map<String, String> map) {
        userInfo = mContext.getSharedPreferences(INFO_ALERT, Context.MODE_PRIVATE);
        editorInfo = userInfo.edit();
        // push must be in map, otherwise toString throws NullPointerException and nothing is
        // saved.
        editorInfo.putString("push",map.get("push").toString());
        editorInfo.commit();
    }
    public static Map<String, String> getInfoAlert(Context mContext) {
        userInfo = mContext.getSharedPreferences(INFO_ALERT, Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<String, String>();
        // "0" when no flag has been stored yet.
        map.put("push", userInfo.getString("push", "0"));
        return map;
    }

    public static boolean getBooleanMap(String status) {
        boolean temp = false;
        if (status.equals("true"))
            temp = true;
        else if (status.equals("false"))
            temp = false;
        return temp;
    }

}
