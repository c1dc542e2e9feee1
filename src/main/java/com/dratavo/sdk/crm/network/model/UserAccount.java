/*
 * Reads a customer id from a response, from customer_id in a nested body object or from id at the
 * top level, and keeps the raw JSON.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONObject;

public class UserAccount {
  public int customerId;
  public JSONObject response;

  public UserAccount(ResponseBody resBody) {
        try {
            // No fallback between the two keys: a body without customer_id, or a top level without
            // id, leaves customerId at 0 without any exception.
            if (resBody.has("body")) {
                JSONObject json = resBody.getJSONObject("body");

                if(json.has("customer_id")){
                    this.customerId = json.getInt("customer_id");
                }
            } else {
                JSONObject json = resBody.getJson();

                if(json.has("id")){
                    this.customerId = json.getInt("id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        response=resBody.getJson();
    }

    public int getCustomer_id() {
        return customerId;
    }

    public JSONObject getResponse() {
        return response;
    }
}
