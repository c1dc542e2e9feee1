/*
 * Builds a counselor account from a login response and writes most of it into a LoginCache, which
 * the getters then read back. The constructor first copies the top-level account fields and saves
 * them under login keys. It then walks the "products" array, keeps only entries whose application
 * id equals appID, and stores the kept entries as a Gson JSON string under "product_list". Finally
 * it reads the consultant company, branch, shop and position ids and caches them only when a
 * company id was found. Most getters read the cache rather than the fields, so they return
 * whatever was last saved under those keys.
 */
package com.dratavo.sdk.login.network.model;

import android.os.Bundle;
import android.util.Log;

import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CounselorAccount {

	/**
	 * The application id that product entries are filtered against; see matchesAppId.
	 */
	public int appID;
	public LoginCache appCache;
	
	public int account_id;
    public String email;
    public String password;
    public String social;
    public String name;
    public String os;
    public String language;
    public String phone;
    public String address;
    public String note;
    public String push_token;
    public String token;
    /**
     * Set from whether the response has a "products" key at all, so an empty array still gives
     * true.
     */
    public Boolean has_products_obj;
    public JSONObject response;
    public String first_use_date = null;
    public String mac_address = null;
    public String app_use_yn = null;
    /**
     * Stays -1 until a matching product has a "license_period" key; an explicit JSON null there
     * gives 0.
     */
    public int licensePeriod = -1;
    public String optic_number;
    public int license_id;
    /**
     * These stay 0 when the response lacks the object or its "id". A company id of 0 also means
     * none of the four ids is cached.
     */
    public int consultant_company_id = 0;
    public int consultant_branch_id = 0;
    public int consultant_shop_id = 0;
    public int consultant_position_id = 0;
    /**
     * Becomes true as soon as a product matches appID, even if reading the rest of that product
     * then fails.
     */
    public boolean isExistProductInfo = false;

    public CounselorAccount(ResponseBody response, int appID, LoginCache appCache) {
        this.appID = appID;
        this.appCache = appCache;
        // A missing key leaves the field at its default, 0 or null. These ResponseBody reads sit
        // outside any try block.
        if (response.has("id")) {
            account_id = response.getInt("id");
        }
        if (response.has("email")) {
            email = response.getString("email");
        }
        if (response.has("password")) {
            password = response.getString("password");
        }
        if (response.has("social")) {
            social = response.getString("social");
        }
        if (response.has("name")) {
            name = response.getString("name");
        }
        if (response.has("os")) {
            os = response.getString("os");
        }
        if (response.has("language")) {
            language = response.getString("language");
        }
        if (response.has("phone")) {
            phone = response.getString("phone");
        }
        if (response.has("address")) {
            address = response.getString("address");
        }
        if (response.has("note")) {
            note = response.getString("note");
        }
        if (response.has("push_token")) {
            push_token = response.getString("push_token");
        }
        if (response.has("token")) {
            token = response.getString("token");
        }

        // Store in the login cache
        Bundle bundle = new Bundle();
        // Every account value goes into the bundle even when null. Only name is replaced, by an
        // empty string, when the response lacks it.
        bundle.putInt("com.dratavo.sdk.login.account_id", account_id);
        bundle.putString("com.dratavo.sdk.login.email", email);
        bundle.putString("com.dratavo.sdk.login.password", password);
        bundle.putString("com.dratavo.sdk.login.social", social);
        bundle.putString("com.dratavo.sdk.login.name", name != null ? name : "");
        bundle.putString("com.dratavo.sdk.login.os", os);
        bundle.putString("com.dratavo.sdk.login.language", language);
        bundle.putString("com.dratavo.sdk.login.phone", phone);
        bundle.putString("com.dratavo.sdk.login.address", address);
        bundle.putString("com.dratavo.sdk.login.note", note);
        bundle.putString("com.dratavo.sdk.login.push_token", push_token);
        bundle.putString("com.dratavo.sdk.login.token", token);
        appCache.save(bundle);

		// collect the products whose apk_url_mng_id matches appID
        List<ProductItem> productList = null;
        has_products_obj = response.has("products");
        JSONArray products = null;
        if (response.has("products")) {
            products = response.getJSONArray("products");
        }
        // An absent or empty array skips this whole block, so "product_list" is neither written
        // nor changed in the cache.
        if(products != null && products.length() > 0) {
            productList = new ArrayList<>();
			for (int i = 0; i < products.length(); i++) {
				try {
					JSONObject productJson = products.getJSONObject(i);

					JSONObject applicationJson;
					// Both layouts are accepted: "apk_url_mng" is tried first, and otherwise
					// "application" must exist. If it does not, the lookup throws and the catch
					// skips this product.
					if (productJson.has("apk_url_mng")) {
						applicationJson = productJson.getJSONObject("apk_url_mng");
					} else {
						applicationJson = productJson.getJSONObject("application");
					}

					// Stays -1 when the application object has no "id", which matches only if
					// appID is also -1.
					int apkUrlMngId = -1;
					if (applicationJson.has("id")) {
						apkUrlMngId = applicationJson.getInt("id");
					}

					if (!matchesAppId(apkUrlMngId)) {
						continue;
					}
					this.isExistProductInfo = true;
					// These fields are not reset per product. A matching product that lacks a key
					// keeps the value from an earlier match, and its ProductItem gets that
					// carried-over value.
					if (productJson.has("first_use_date")) {
						this.first_use_date = productJson.getString("first_use_date");
					}
					if (productJson.has("mac_address")) {
						this.mac_address = productJson.getString("mac_address");
					}
					if (productJson.has("app_use_yn")) {
						this.app_use_yn = productJson.getString("app_use_yn");
					}
					if (productJson.has("license_period")) {
						if (productJson.isNull("license_period")) {
							this.licensePeriod = 0;
						} else {
							this.licensePeriod = productJson.getInt("license_period");
						}
					}
					JSONObject apkJson;
					// Same fallback as above: "apk" first, then "device", which must exist or the
					// product is skipped.
					if (productJson.has("apk")) {
						apkJson = productJson.getJSONObject("apk");
					} else {
						apkJson = productJson.getJSONObject("device");
					}

					if (apkJson.has("optic_number")) {
						this.optic_number = apkJson.getString("optic_number");
					}

					// "license" is required. Without it the product throws before being added, but
					// the fields set above keep their new values.
					JSONObject licenseJson = productJson.getJSONObject("license");
					if (licenseJson.has("id")) {
						this.license_id = licenseJson.getInt("id");
					}
					// The item is appended only after every lookup for this product has succeeded.
					ProductItem item = new ProductItem();
					item.setApk_url_mng_id(apkUrlMngId);
					item.setOptic_number(optic_number);
					item.setLicense_id(license_id);
					item.setFirst_use_date(first_use_date);
					item.setMac_address(mac_address);
					item.setApp_use_yn(app_use_yn);
					item.setLicense_period(licensePeriod);
					productList.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached even when no product matched; in that case an empty list is logged and "[]"
			// is cached.
			Log.d("TEST", "product_list: "+productList.toString());
			Gson gson = new Gson();
			String productListStr = gson.toJson(productList);
			// Stored as a JSON string; getAvailableProductList turns it back into ProductItem
			// objects.
			appCache.put("product_list", productListStr);
        }

        try {
            JSONObject consultantCompanyJson = null;
            if (response.has("consultant_company")) {
                consultantCompanyJson = response.getJSONObject("consultant_company");
            }
            if (consultantCompanyJson != null && consultantCompanyJson.has("id")) {
                consultant_company_id = consultantCompanyJson.getInt("id");
            }

            JSONObject consultantBranchJson = null;
            if (response.has("consultant_branch")) {
                consultantBranchJson = response.getJSONObject("consultant_branch");
            }
            if (consultantBranchJson != null && consultantBranchJson.has("id")) {
                consultant_branch_id = consultantBranchJson.getInt("id");
            }

            JSONObject consultantShopJson = null;
            if (response.has("consultant_shop")) {
                consultantShopJson = response.getJSONObject("consultant_shop");
            }
            if (consultantShopJson != null && consultantShopJson.has("id")) {
                consultant_shop_id = consultantShopJson.getInt("id");
            }

            JSONObject consultantPositionJson = null;
            if (response.has("consultant_position")) {
                consultantPositionJson = response.getJSONObject("consultant_position");
            }
            if (consultantPositionJson != null && consultantPositionJson.has("id")) {
                consultant_position_id = consultantPositionJson.getInt("id");
            }

            // The four ids are cached together and only when a company id was found. A branch id
            // without a company is read into its field but not cached.
            if(consultant_company_id != 0) {
                Bundle bundle1 = new Bundle();
                bundle1.putInt("com.dratavo.sdk.login.consultant_company_id", consultant_company_id);
                bundle1.putInt("com.dratavo.sdk.login.consultant_branch_id", consultant_branch_id);
                bundle1.putInt("com.dratavo.sdk.login.consultant_shop_id", consultant_shop_id);
                bundle1.putInt("com.dratavo.sdk.login.consultant_position_id", consultant_position_id);
                appCache.save(bundle1);
            }

        } catch (JSONException e) { e.printStackTrace(); }

        // Placed after the consultant block's catch, so a JSONException there does not prevent the
        // raw JSON from being stored.
        this.response = response.getJson();
    }

    /**
     * Callers pass -1 for an application entry without an "id".
     */
    public final boolean matchesAppId(int apkUrlMngId) {
        return apkUrlMngId == appID;
    }

    /**
     * Reads the cached value, not the account_id field, so it reflects the latest save under this
     * key.
     */
    public int getAccount_id() {
        return appCache.getInt("com.dratavo.sdk.login.account_id");
    }

    public String getAddress() {
        return appCache.getString("com.dratavo.sdk.login.address");
    }

    /**
     * Deserializes the string saved under "product_list" using a TypeToken, so the elements come
     * back as ProductItem objects rather than generic maps.
     */
    public List<ProductItem> getAvailableProductList() {
        Type listOfTestObject = new TypeToken<List<ProductItem>>(){}.getType();
        Gson gson = new Gson();
        List<ProductItem> productList = gson.fromJson(appCache.getString("product_list"), listOfTestObject);
        return productList;
    }

    public int getConsultant_branch_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_branch_id");
    }

    public int getConsultant_company_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_company_id");
    }

    public int getConsultant_position_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_position_id");
    }

    public int getConsultant_shop_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_shop_id");
    }

    public String getEmail() {
        return appCache.getString("com.dratavo.sdk.login.email");
    }

    public String getLanguage() {
        return appCache.getString("com.dratavo.sdk.login.language");
    }

    public String getName() {
        return appCache.getString("com.dratavo.sdk.login.name");
    }

    public String getNote() {
        return appCache.getString("com.dratavo.sdk.login.note");
    }

    public String getOs() {
        return appCache.getString("com.dratavo.sdk.login.os");
    }

    public String getPassword() {
        return appCache.getString("com.dratavo.sdk.login.password");
    }

    public String getPhone() {
        return appCache.getString("com.dratavo.sdk.login.phone");
    }

    public String getPush_token() {
        return appCache.getString("com.dratavo.sdk.login.push_token");
    }

    public JSONObject getResponse() {
        return response;
    }

    public String getSocial() {
        return appCache.getString("com.dratavo.sdk.login.social");
    }

    public String getToken() {
        return appCache.getString("com.dratavo.sdk.login.token");
    }

	@Override
	public String toString() {
		return "CounselorAccount(" +
				"appID=" + appID +
				", appCache=" + appCache +
				", account_id=" + getAccount_id() +
				", email=" + getEmail() +
				", password=" + mask(getPassword()) +
				", social=" + getSocial() +
				", name=" + getName() +
				", os=" + getOs() +
				", language=" + getLanguage() +
				", phone=" + getPhone() +
				", address=" + getAddress() +
				", note=" + getNote() +
				", push_token=" + getPush_token() +
				", token=" + mask(getToken()) +
				", products=" + (String) null +
				", has_products_obj=" + has_products_obj +
				", response=" + mask(getResponse()) +
				", first_use_date=" + first_use_date +
				", mac_address=" + mac_address +
				", app_use_yn=" + app_use_yn +
				", license_period=" + licensePeriod +
				", optic_number=" + optic_number +
				", product_id=0" +
				", product_name=" + (String) null +
				", product_version=" + (String) null +
				", license_id=" + license_id +
				", license_name=" + (String) null +
				", consultant_company_id=" + getConsultant_company_id() +
				", consultant_branch_id=" + getConsultant_branch_id() +
				", consultant_shop_id=" + getConsultant_shop_id() +
				", consultant_position_id=" + getConsultant_position_id() +
				", consultant_company_name=" + (String) null +
				", consultant_branch_name=" + (String) null +
				", consultant_shop_name=" + (String) null +
				", consultant_position_name=" + (String) null +
				", isExistProductInfo=" + isExistProductInfo +
				')';
	}

	/**
	 * Hides any non-null value behind a fixed "****" and passes null through, so the output still
	 * shows whether a value exists.
	 */
	private static String mask(Object value) {
		return value == null ? null : "****";
	}
}
