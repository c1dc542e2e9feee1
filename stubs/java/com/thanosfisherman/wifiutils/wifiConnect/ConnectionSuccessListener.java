// Part of the replacement of the wifiutils library (not served here): the result of
// WifiUtils.connectWith(..).start().
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
