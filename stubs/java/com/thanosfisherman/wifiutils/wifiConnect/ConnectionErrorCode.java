// Part of the replacement of the wifiutils library (not served here): why a connection failed.
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    COULD_NOT_ENABLE_WIFI,
    COULD_NOT_SCAN,
    DID_NOT_FIND_NETWORK_BY_SCANNING,
    COULD_NOT_CONNECT,
    AUTHENTICATION_ERROR_OCCURRED,
    TIMEOUT_OCCURRED,
    ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION,
    USER_CANCELLED
}
