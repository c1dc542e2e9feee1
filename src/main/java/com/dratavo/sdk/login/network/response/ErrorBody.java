package com.dratavo.sdk.login.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a refused request: {"result_code": code, ...}.
 */
public class ErrorBody {
    public final String body;

    public ErrorBody(String body) {
        this.body = body;
    }

    /**
     * Throws JSONException when the body is not a JSON object or has no result_code readable as an
     * int.
     */
    public int getErrorCode() throws JSONException {
        return new JSONObject(body).getInt("result_code");
    }
}
