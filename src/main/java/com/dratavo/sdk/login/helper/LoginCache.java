/*
 * An AppCache kept in its own preferences file, named by the package name with the suffix login,
 * so clearing it leaves the crm cache untouched. It adds single-string writes and the token key.
 */
package com.dratavo.sdk.login.helper;

import android.content.Context;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.crm.network.AppCache;

/**
 * The login server's answers for the logged-in account, with its request token.
 */
public class LoginCache extends AppCache {

    public LoginCache(Context context, String packageName) {
        super(context, packageName, "login");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putToken(String token) {
        put(StringSet.CACHE_BM_TOKEN, token);
    }

    public String getToken() {
        return getString(StringSet.CACHE_BM_TOKEN);
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
