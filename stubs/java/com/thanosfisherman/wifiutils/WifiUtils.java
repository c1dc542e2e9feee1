// Replacement of the wifiutils library (com.thanosfisherman.wifiutils), which no registry here
// serves: only the members the app calls, working through Android's WifiManager.
package com.thanosfisherman.wifiutils;

import android.util.Log;

public final class WifiUtils {

    private static final String TAG = "WifiUtils";
    private static boolean logEnabled;

    private WifiUtils() {}

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
