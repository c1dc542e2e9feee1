/*
 * Serves as the callback of a login made after the CRM server refused a request for its token. It
 * keeps that request's url, body and HTTP method, and when the login succeeds it calls the
 * matching DratavoCRMAPI method again with the caller's original callback. Login failures and
 * errors go straight to that original callback, so the caller gets one result either way. The
 * method is read from crmapi.currentCall in the constructor, so the object must be built before
 * currentCall moves on to another request.
 */
package com.dratavo.sdk.crm.network;

import com.dratavo.sdk.crm.network.DratavoCRMAPI.ServerProtocol;
import com.dratavo.sdk.util.ResponseCallback;

import okhttp3.RequestBody;

/**
 * Re-sends a CRM request that was refused for its token (4010) once the login with the saved
 * credentials has succeeded; a failed login ends the request with the login's result.
 */
public class LoginRetryCallback implements ResponseCallback {
    public final DratavoCRMAPI crmapi;
    public final ResponseCallback callback;
    public final String url;
    public final RequestBody requestBody;
    // several requests share a European URL and differ in their method only
    public final String method;

    public LoginRetryCallback(DratavoCRMAPI crmapi, ResponseCallback callback, String url, RequestBody requestBody) {
        this.crmapi = crmapi;
        this.callback = callback;
        this.url = url;
        this.requestBody = requestBody;
        // Falls back to POST when no call is recorded. Otherwise it copies the refused call's
        // method, such as GET or PUT, which resend needs to tell apart requests that share a v2
        // path.
        this.method = crmapi.currentCall == null ? DratavoCRMAPI.POST : crmapi.currentCall.request().method();
    }

    @Override
    public void onDidStart() {
    }

    @Override
    public void onSuccess(Object result) {
        // The login's own result is dropped, and the caller receives the result of the repeated
        // request instead.
        resend();
    }

    @Override
    public void onFailure(Object result) {
        callback.onFailure(result);
    }

    @Override
    public void onError(Object result) {
        callback.onError(result);
    }

    // Sends the request again through the DratavoCRMAPI method that made it, with the new token.
    public void resend() {
        boolean get = method.equals(DratavoCRMAPI.GET), put = method.equals(DratavoCRMAPI.PUT);
        // The branches are tried in order and the first match wins. Because && binds tighter than
        // ||, a test written as A || B && get means A || (B && get): the first path matches with
        // any method, and the second only with GET. For example, a v2 user-list url whose method
        // was POST fails that branch. If no later branch matches, it ends in the onFailure at the
        // bottom. The startsWith tests let v2 urls with more text after the prefix still match.
        if (url.equals(ServerProtocol.USER_ADD_INFO_PATH)) {
            // Each branch passes the original callback rather than this object, so the repeated
            // request's result goes to the caller directly.
            crmapi.postB2CRegisterCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_GET_INFO_LIST_PATH) || url.equals(ServerProtocol.BM_GET_INFO_LIST_PATH_v2) && get) {
            crmapi.postUserList(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_USER_ADD_INFO_PATH) || url.equals(ServerProtocol.BM_USER_ADD_INFO_PATH_v2)) {
            crmapi.postB2BRegisterCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.USER_UPDATE_INFO_PATH) || url.equals(ServerProtocol.USER_UPDATE_INFO_PATH_v2)) {
            crmapi.postB2CUpdateCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.USER_GET_INFO_PATH) || url.equals(ServerProtocol.USER_GET_INFO_PATH_v2)) {
            crmapi.postB2CGetCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.USER_DELETE_INFO_PATH)) {
            crmapi.postB2CDeleteCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_USER_UPDATE_INFO_PATH) || url.startsWith(ServerProtocol.BM_USER_UPDATE_INFO_PATH_v2) && put) {
            crmapi.postB2BUpdateCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_USER_GET_INFO_PATH) || url.startsWith(ServerProtocol.BM_USER_GET_INFO_PATH_v2) && get) {
            crmapi.postB2BGetCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_USER_DELETE_INFO_PATH) || url.startsWith(ServerProtocol.BM_USER_DELETE_INFO_PATH_v2)) {
            crmapi.postB2BDeleteCustomer(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_ADD_INFO_PATH) || url.equals(ServerProtocol.BM_ADD_INFO_PATH_v2)) {
            crmapi.postRegisterCounselor(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_UPDATE_INFO_PATH) || url.equals(ServerProtocol.BM_UPDATE_INFO_PATH_v2)) {
            crmapi.postUpdateCounselor(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_GET_INFO_PATH) || url.equals(ServerProtocol.BM_GET_INFO_PATH_v2)) {
            crmapi.postGetCounselor(callback, requestBody);
        } else if (url.equals(ServerProtocol.BM_DELETE_INFO_PATH)) {
            crmapi.postDeleteCounselor(callback, requestBody);
        } else {
            // A url that matches no branch ends the request with a message naming it, and nothing
            // is sent again.
            callback.onFailure("No request for " + url);
        }
    }
}
