package com.alledex.uclassclientloginetoosforlg;

import android.content.Context;
import android.content.SharedPreferences;

// The login that the login screen saves, read by the auto start service
public class LoginPrefs {
    public static final String PREFS_NAME = "UClassStudentLoginEtoosForLG";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    // Relay server address
    public static String getRsIp(Context context) {
        return get(context, "LastRsIpAddress", "");
    }

    // Relay server port
    public static String getRsPort(Context context) {
        return get(context, "LastRsPort", "");
    }

    // Teacher id
    public static String getTeacherId(Context context) {
        return get(context, "TeacherId", "");
    }

    // Student number
    public static String getStudentNumber(Context context) {
        return get(context, "StudentNumber", "");
    }

    // Relay key
    public static String getRsKey(Context context) {
        return get(context, "RsKey", "");
    }

    public static String getAutoLogin(Context context) {
        return get(context, "auto", "false");
    }

    public static void saveRsIp(Context context, String ip) {
        put(context, "LastRsIpAddress", ip);
    }

    public static void saveRsPort(Context context, String port) {
        put(context, "LastRsPort", port);
    }
}
