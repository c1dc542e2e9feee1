/*
 * Static helpers read and write single values in one private preferences file named by PREF_NAME,
 * so calls with any context of the same app reach the same store. Each getter falls back to a
 * default when the key is absent: null for strings, false for booleans and 0 for ints. Setters
 * write with apply, so the new value is readable at once and reaches disk later.
 */
package com.dratavo.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences (login server, credentials, token, app id), kept apart from the app's.
 */
public class PreferenceHandler {
    public static final String PREF_NAME = "com.dratavo.sdk.preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStrPreferences(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setStrPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The return type is boxed, but the result is never null, because getBoolean always has the
     * false default to return.
     */
    public static Boolean getBoolPreferences(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolPreferences(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static Integer getIntPreferences(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
