package com.dratavo.sdk.crm;

import android.content.Context;

import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.UserType;

/**
 * The app's identity for the CRM requests: the app id and user type that
 * DratavoLoginAPI.initialize stored.
 */
public interface ICRMConfiguration {
    String getPackageName();
    int getAppID();
    UserType getUserType();

    class Factory {
        /**
         * Nothing is captured here: every getter reads the stored values again, so a later
         * initialize is seen by configurations created earlier.
         */
        public static ICRMConfiguration createConfiguration(final Context context) {
            return new ICRMConfiguration() {
                public String getPackageName() { return context.getPackageName(); }
                public int getAppID() { return JUtility.getAppID(context); }
                public UserType getUserType() { return JUtility.getUserTypebyApp(context); }
            };
        }
    }
}
