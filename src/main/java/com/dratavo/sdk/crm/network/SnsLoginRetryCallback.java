package com.dratavo.sdk.crm.network;

import com.dratavo.sdk.util.ResponseCallback;

import okhttp3.RequestBody;

/**
 * Re-sends a refused CRM request once the social login with the saved credentials has succeeded.
 */
public class SnsLoginRetryCallback extends LoginRetryCallback {
    /**
     * Resending is inherited from LoginRetryCallback; only the type differs.
     */
    public SnsLoginRetryCallback(DratavoCRMAPI crmapi, ResponseCallback callback, String url, RequestBody requestBody) {
        super(crmapi, callback, url, requestBody);
    }
}
