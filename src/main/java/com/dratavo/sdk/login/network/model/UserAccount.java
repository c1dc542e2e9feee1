/*
 * Built from a login server response. The constructor copies id, email and token into a Bundle,
 * each only when the response has it, saves the Bundle to the LoginCache and then keeps the raw
 * JSON. The getters read back from the cache, not from the response, so they return whatever was
 * last saved under those keys. A key that was never saved gives 0 or null.
 */
package com.dratavo.sdk.login.network.model;

import android.os.Bundle;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONObject;

/**
 * A logged-in user (customer) account of the login server, kept in the login cache under the
 * user keys.
 */
public class UserAccount {
    public int appID;
    public LoginCache appCache;
    public JSONObject response;

    public UserAccount(ResponseBody response, int appID, LoginCache appCache) {
        this.appID = appID;
        this.appCache = appCache;

        Bundle bundle = new Bundle();
        if (response.has("id")) {
            bundle.putInt(StringSet.CACHE_USER_ACCOUNT_ID, response.getInt("id"));
        }
        if (response.has("email")) {
            bundle.putString(StringSet.CACHE_USER_EMAIL, response.getString("email"));
        }
        if (response.has("token")) {
            bundle.putString(StringSet.CACHE_USER_TOKEN, response.getString("token"));
        }
        // A field missing from the response is not written, so any value cached earlier under that
        // key stays as it was.
        appCache.save(bundle);

        this.response = response.getJson();
    }

    public int getAccount_id() {
        return appCache.getInt(StringSet.CACHE_USER_ACCOUNT_ID);
    }

    public String getEmail() {
        return appCache.getString(StringSet.CACHE_USER_EMAIL);
    }

    public String getToken() {
        return appCache.getString(StringSet.CACHE_USER_TOKEN);
    }
}
