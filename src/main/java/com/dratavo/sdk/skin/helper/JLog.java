/*
 * Writes debug messages under one fixed tag. The two-argument form prefixes the message with its
 * own tag and a space.
 */
package com.dratavo.sdk.skin.helper;

import android.util.Log;

/**
 * Debug log of the skin SDK.
 */
public class JLog {

    private static final String TAG = "JLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }
}
