/*
 * Lists the values the login requests report about the app and device, with a Factory that builds
 * an instance reading them from JUtility, the context and Build. Each getter computes its value on
 * every call and stores nothing, so date, time and GPS values are those at the moment of the call.
 */
package com.dratavo.sdk.login;

import android.content.Context;
import android.os.Build;

import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.UserType;

/**
 * What the login requests tell the server about this app and device.
 */
public interface IConfiguration {
    String getPackageName();
    int getAppID();
    UserType getUserType();
    String getAppPassword();
    String getDate();
    String getTime();
    String getMacAddress();
    String getGPSLatitude();
    String getGPSLongitude();
    String getOS();
    String getLanguageCode();

    class Factory {
        /**
         * The app id and user type are the ones DratavoLoginAPI.initialize stored.
         */
        public static IConfiguration createConfiguration(final Context context) {
            // The anonymous class captures context, so the returned object keeps a reference to it
            // for as long as the object is held.
            return new IConfiguration() {
                public String getPackageName() { return context.getPackageName(); }
                public int getAppID() { return JUtility.getAppID(context); }
                public UserType getUserType() { return JUtility.getUserTypebyApp(context); }
                public String getAppPassword() { return JUtility.getPassword(context); }
                public String getDate() { return JUtility.getDate(); }
                public String getTime() { return JUtility.getTime(); }
                public String getMacAddress() { return JUtility.getMacAddress(); }
                public String getGPSLatitude() { return JUtility.getGPSLatitude(context); }
                public String getGPSLongitude() { return JUtility.getGPSLongitude(context); }
                // Joins a fixed prefix with the Android release string, for example "android 13".
                public String getOS() { return "android " + Build.VERSION.RELEASE; }
                public String getLanguageCode() { return JUtility.getLanguageCode(); }
            };
        }
    }
}
