package com.dratavo.sdk.crm.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Keeps the values of the last server answers (ints and strings of a Bundle) in the app's
 * preferences, under one file per package and cache.
 */
public class AppCache {
    public final SharedPreferences preferences;

    public AppCache(Context context, String packageName) {
        this(context, packageName, "crm");
    }

    protected AppCache(Context context, String packageName, String cacheName) {
        // The file is named packageName + "." + cacheName, e.g. "com.example.app" gives
        // "com.example.app.crm".
        preferences = context.getSharedPreferences(packageName + "." + cacheName, Context.MODE_PRIVATE);
    }

    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only Integer values are kept as ints. Long, Boolean and other types become their
            // toString() text and must be read back with getString.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                // Putting a null string removes the key instead of storing null.
                editor.putString(key, value == null ? null : value.toString());
            }
        }
        // One apply() for the whole bundle, so all its keys are written together.
        editor.apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
