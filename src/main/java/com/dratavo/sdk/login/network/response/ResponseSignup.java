package com.dratavo.sdk.login.network.response;

import com.dratavo.sdk.util.ResponseBody;

/**
 * The account answer of a sign-up, login or account request, read for its token.
 */
public class ResponseSignup extends ResponseBody {
    /**
     * The body must be a JSON object; ResponseBody throws ResponseBodyException otherwise.
     */
    public ResponseSignup(String body) {
        super(body);
    }
}
