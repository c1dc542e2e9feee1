// Stand-in for the CNDP handset SDK (com.dratavo.ti.sdk.android), which is not available here: the
// listener of JHandsetConfiguration's calibration-file download, with the calls the app overrides.
package com.dratavo.ti.sdk.android;

public interface JHandsetConfigListener {
    void onPreRequest();

    void onCancelRequest();

    void onResponseCompleted();

    void onResponseError(int code);
}
