/*
 * Parses a counselor record from a response, fills its fields, and writes every value into an
 * AppCache as a Bundle under com.dratavo.sdk.crm keys. The constructor is the only writer; the
 * getters below ignore the fields and read back from the cache, so they return whatever the cache
 * holds for those keys at call time. The raw JSON is kept in response for callers that need keys
 * not parsed here.
 */
package com.dratavo.sdk.crm.network.model;

import android.os.Bundle;

import com.dratavo.sdk.crm.network.AppCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CounselorInfo {
  public int counselorId;
  public int loginserverId;
  public String name;
  public String surname;
  public String phone;
  public String email;
  public String gender;
  public String registerDate;
  public String birthdate;
  public String address;
  public String city;
  public String country;
  public String memo;
  public int companyId;
  public int branchId;
  public int storeId;
  public int rankId;
  public int programCodeId;
  public int licenseVersionId;
  public JSONObject response;
  /**
   * Supplied by the caller and used both for saving in the constructor and by the cache-reading
   * getters; a null cache makes the constructor throw NullPointerException at the save, which the
   * JSONException catch does not cover.
   */
  public AppCache cache;

    public CounselorInfo(ResponseBody resBody, AppCache cache) {

        this.cache = cache;

        // Only JSONException is caught: a wrong-typed value, such as a non-numeric counselor_id,
        // aborts the rest of parsing and skips the cache save, leaving the cache as it was.
        try {
            JSONObject json;
            // Unlike CounselorAccount there is no cross-fallback: a body object is read only for
            // counselor_id and a top-level object only for id, so a missing key leaves counselorId
            // at 0.
            if (resBody.has("body")) {
                json = resBody.getJSONObject("body");
                if (json.has("counselor_id")) {
                    this.counselorId = json.getInt("counselor_id");
                }
            } else {
                json = resBody.getJson();
                if (json.has("id")) {
                    this.counselorId = json.getInt("id");
                }
            }
            // Each optional key below is read only if present, so an absent key leaves its field
            // at null or 0 instead of throwing.
            if (json.has("loginserver_id")) {
                this.loginserverId = json.getInt("loginserver_id");
            }
            if (json.has("name")) {
                this.name = json.getString("name");
            }
            if (json.has("surname")) {
                this.surname = json.getString("surname");
            }
            if (json.has("phone")) {
                this.phone = json.getString("phone");
            }
            if (json.has("email")) {
                this.email = json.getString("email");
            }
            if (json.has("gender")) {
                this.gender = json.getString("gender");
            }
            if (json.has("register_date")) {
                this.registerDate = json.getString("register_date");
            }
            if (json.has("birthdate")) {
                this.birthdate = json.getString("birthdate");
            }
            if (json.has("address")) {
                this.address = json.getString("address");
            }
            if (json.has("city")) {
                this.city = json.getString("city");
            }
            if (json.has("country")) {
                this.country = json.getString("country");
            }
            if (json.has("memo")) {
                this.memo = json.getString("memo");
            }
            // Company_id, Branch_id, Store_id and Rank_id are capitalized here and fall back to 1
            // when absent, unlike the other ints, which stay 0; for example a body holding only
            // counselor_id 7 yields companyId, branchId, storeId and rankId of 1.
            if (json.has("Company_id")) {
                this.companyId = json.getInt("Company_id");
            } else this.companyId = 1;
            if (json.has("Branch_id")) {
                this.branchId = json.getInt("Branch_id");
            } else this.branchId = 1;
            if (json.has("Store_id")) {
                this.storeId = json.getInt("Store_id");
            } else this.storeId = 1;
            if (json.has("Rank_id")) {
                this.rankId = json.getInt("Rank_id");
            } else this.rankId = 1;
            if (json.has("program_code_id")) {
                this.programCodeId = json.getInt("program_code_id");
            }
            if (json.has("license_version_id")) {
                this.licenseVersionId = json.getInt("license_version_id");
            }

            // Bundle keys use the com.dratavo.sdk.crm prefix, not the com.dratavo.sdk.login prefix
            // of StringSet's cache keys, and each getter below must read the same literal it is
            // written with here.
            Bundle b = new Bundle();
            b.putInt("com.dratavo.sdk.crm.counselor_id",counselorId);
            b.putInt("com.dratavo.sdk.crm.loginserver_id",loginserverId);
            b.putString("com.dratavo.sdk.crm.name",name);
            // Only surname, phone and memo are stored as "" when null; the other strings are put
            // as they are, possibly null.
            b.putString("com.dratavo.sdk.crm.surname",surname == null?"":surname);
            b.putString("com.dratavo.sdk.crm.phone",phone == null?"":phone);
            b.putString("com.dratavo.sdk.crm.email",email);
            b.putString("com.dratavo.sdk.crm.gender",gender);
            b.putString("com.dratavo.sdk.crm.register_date",registerDate);
            b.putString("com.dratavo.sdk.crm.birthdate",birthdate);
            b.putString("com.dratavo.sdk.crm.address",address);
            b.putString("com.dratavo.sdk.crm.city",city);
            b.putString("com.dratavo.sdk.crm.country",country);
            b.putString("com.dratavo.sdk.crm.memo",memo == null?"":memo);
            b.putInt("com.dratavo.sdk.crm.company_id",companyId);
            b.putInt("com.dratavo.sdk.crm.branch_id",branchId);
            b.putInt("com.dratavo.sdk.crm.store_id",storeId);
            b.putInt("com.dratavo.sdk.crm.rank_id",rankId);
            b.putInt("com.dratavo.sdk.crm.program_code_id",programCodeId);
            b.putInt("com.dratavo.sdk.crm.license_version_id",licenseVersionId);
            // Reached only when every read above succeeded, so a partly parsed record is never
            // saved.
            this.cache.save(b);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set after the try, so response holds getJson() even when parsing failed.
        response=resBody.getJson();
    }

    /**
     * Reads from the cache, not the counselorId field; the two can differ if the save was skipped
     * or the cache changed later.
     */
    public int getCounselor_id() {
        int counselor_id = cache.getInt("com.dratavo.sdk.crm.counselor_id");
        return counselor_id;
    }
    public int getLoginserver_id() {
        int loginserver_id = cache.getInt("com.dratavo.sdk.crm.loginserver_id");
        return loginserver_id;
    }
    public String getName() {
        String name = cache.getString("com.dratavo.sdk.crm.name");
        return name;
    }
    public String getSurname() {
        String surname = cache.getString("com.dratavo.sdk.crm.surname");
        return surname;
    }
    public String getPhone() {
        String phone = cache.getString("com.dratavo.sdk.crm.phone");
        return phone;
    }
    public String getEmail() {
        String email = cache.getString("com.dratavo.sdk.crm.email");
        return email;
    }
    public String getGender() {
        String gender = cache.getString("com.dratavo.sdk.crm.gender");
        return gender;
    }
    public String getRegister_date() {
        String register_date = cache.getString("com.dratavo.sdk.crm.register_date");
        return register_date;
    }
    public String getBirthdate() {
        String birthdate = cache.getString("com.dratavo.sdk.crm.birthdate");
        return birthdate;
    }
    public String getAddress() {
        String address = cache.getString("com.dratavo.sdk.crm.address");
        return address;
    }
    public String getCity() {
        String city = cache.getString("com.dratavo.sdk.crm.city");
        return city;
    }
    public String getCountry() {
        String country = cache.getString("com.dratavo.sdk.crm.country");
        return country;
    }
    public String getMemo() {
        String memo = cache.getString("com.dratavo.sdk.crm.memo");
        return memo;
    }
    public int getCompany_id() {
        int company_id = cache.getInt("com.dratavo.sdk.crm.company_id");
        return company_id;
    }
    public int getBranch_id() {
        int branch_id = cache.getInt("com.dratavo.sdk.crm.branch_id");
        return branch_id;
    }
    public int getStore_id() {
        int store_id = cache.getInt("com.dratavo.sdk.crm.store_id");
        return store_id;
    }
    public int getRank_id() {
        int rank_id = cache.getInt("com.dratavo.sdk.crm.rank_id");
        return rank_id;
    }

    public JSONObject getResponse() {
        return response;
    }
}
