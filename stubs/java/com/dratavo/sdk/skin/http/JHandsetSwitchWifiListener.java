// Stand-in for the CNDP handset SDK's Wi-Fi band callback (com.dratavo.sdk.skin.http), which is not
// available here: the result of JHandsetConfiguration.startSwitchWiFiFrequencyWithHandset.
package com.dratavo.sdk.skin.http;

public interface JHandsetSwitchWifiListener {
    void onResponseSuccessfullySwitchFrequency(int frequency);

    void onResponseErrorSwitchFrequency(int code);
}
