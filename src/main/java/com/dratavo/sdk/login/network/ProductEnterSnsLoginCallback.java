package com.dratavo.sdk.login.network;

import com.dratavo.sdk.util.ResponseCallback;

/**
 * Sends a product registration again once the social login with the saved credentials has
 * succeeded.
 */
public class ProductEnterSnsLoginCallback extends ProductEnterLoginCallback {
    /**
     * Everything is inherited from ProductEnterLoginCallback; only the type differs.
     */
    public ProductEnterSnsLoginCallback(DratavoLoginAPI loginAPI, ResponseCallback callback, String path, String productNumber) {
        super(loginAPI, callback, path, productNumber);
    }
}
