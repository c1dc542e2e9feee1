package com.dratavo.sdk.crm.network;

import com.dratavo.sdk.util.ResponseCallback;

import okhttp3.RequestBody;

/**
 * Re-sends a CRM request refused for its access token once a new access token has been received.
 */
public class AuthRetryCallback extends LoginRetryCallback {
    /**
     * Resending works as in LoginRetryCallback; only the type differs.
     */
    public AuthRetryCallback(DratavoCRMAPI crmapi, ResponseCallback callback, String url, RequestBody requestBody) {
        super(crmapi, callback, url, requestBody);
    }
}
