// Stand-in for the CNDP handset SDK's mode callback (com.dratavo.sdk.skin.http), which is not
// available here: the result of JHandsetConfiguration.startSwitchConnectionWithHandset.
package com.dratavo.sdk.skin.http;

public interface JHandsetModeListener {
    void onResponseSuccessfully();

    void onResponseError(int code);
}
