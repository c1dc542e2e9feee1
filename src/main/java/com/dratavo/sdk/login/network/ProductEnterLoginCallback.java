package com.dratavo.sdk.login.network;

import com.dratavo.sdk.util.ResponseCallback;

/**
 * Sends a product registration again once the login with the saved credentials has succeeded;
 * a failed login ends the registration with the login's result.
 */
public class ProductEnterLoginCallback implements ResponseCallback {
    public final DratavoLoginAPI loginAPI;
    public final ResponseCallback callback;
    public final String path;
    public final String productNumber;

    public ProductEnterLoginCallback(DratavoLoginAPI loginAPI, ResponseCallback callback, String path, String productNumber) {
        this.loginAPI = loginAPI;
        this.callback = callback;
        this.path = path;
        this.productNumber = productNumber;
    }

    @Override
    public void onDidStart() {
    }

    @Override
    public void onSuccess(Object result) {
        // The login's own result is not used: the registration is sent again with the same product
        // number.
        loginAPI.onRequestProductEnter(callback, productNumber);
    }

    @Override
    public void onFailure(Object result) {
        // A failed login ends the registration with the login's result, so the caller hears back
        // once.
        callback.onFailure(result);
    }

    @Override
    public void onError(Object result) {
        callback.onError(result);
    }
}
