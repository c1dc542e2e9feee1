/*
 * Reads the counselor id from a response, taking it from a nested body object when present and
 * otherwise from the top level, and keeps the raw JSON alongside.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONObject;

public class CounselorAccount {
  public int counselorId;
  public JSONObject response;

  public CounselorAccount(ResponseBody resBody) {
        try {
            JSONObject json;
            if (resBody.has("body")) {
                json = resBody.getJSONObject("body");
            } else {
                json = resBody.getJson();
            }
            // counselor_id wins over id; if neither is present getInt throws, the catch logs it,
            // and counselorId stays 0.
            if (json.has("counselor_id")) {
                this.counselorId = json.getInt("counselor_id");
            } else {
                this.counselorId = json.getInt("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        response=resBody.getJson();
    }

    public int getCounselor_id() {
        return counselorId;
    }

    public JSONObject getResponse() {
        return response;
    }
}
