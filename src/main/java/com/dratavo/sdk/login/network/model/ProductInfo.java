/*
 * Reads product entries from a login response, picks those whose application id equals appID, and
 * caches their license and device details under login keys. The constructor passes each element of
 * a non-empty "products" array, or else a single "product" object, through loadProduct. Every
 * matching entry overwrites both the fields and the cache, so the last match wins. The getters and
 * the two checks read the cache, not the fields. hasProducts is set only on the array path, so a
 * single "product" object leaves it false and both checks return their no-product result.
 */
package com.dratavo.sdk.login.network.model;

import android.os.Bundle;

import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
	
	public int appID;
	public LoginCache appCache;
	public boolean hasProducts;
	
	public JSONObject objectForApp;
	public JSONObject body;
	
	/**
	 * Holds the id of the last product read, whether or not it matched; -1 until a product
	 * supplies one.
	 */
	public int apkUrlMngId = -1;
	public String opticNumber;
	public String licenseId = null;
	public String useDate;
	public String macAddress = null;
	public String appUseYn = null;
	public int licensePeriod = -1;

	public ProductInfo(ResponseBody body, int appID, LoginCache appCache) {
		this.appID = appID;
		this.appCache = appCache;
		hasProducts = false;
		
		JSONArray products = null;
		if (body.has("products")) {
			products = body.getJSONArray("products");
		}
		
		if(products != null && products.length() > 0) {
			hasProducts = true;
			for (int i = 0; i < products.length(); i++) {
				try {
					// getJSONObject throws for an element that is not an object; that element is
					// skipped and the loop goes on.
					loadProduct(products.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (body.has("product")) {
			JSONObject product = body.getJSONObject("product");
			loadProduct(product);
		}
		
		this.body = body.getJson();
	}
	
	public final void loadProduct(JSONObject product) {
		try {
			
			// An "apk_url_mng" without an "id" keeps the value from the previous product, or -1,
			// and that value is what gets compared with appID.
			if (product.has("apk_url_mng")) {
				JSONObject apkJson = product.getJSONObject("apk_url_mng");	
				if (apkJson.has("id")) {
					this.apkUrlMngId = apkJson.getInt("id");
				}
			} else {
				// Without "apk_url_mng", both "application" and its "id" are required. A missing
				// one throws, and the catch below ignores this product.
				this.apkUrlMngId = product.getJSONObject("application").getInt("id");
			}
			
			boolean matchesAppID = this.apkUrlMngId == appID;
			
			if (matchesAppID) {
				objectForApp = product;
				
				if (product.has("first_use_date")) {
					this.useDate = product.getString("first_use_date");
				}
				if (product.has("mac_address")) {
					this.macAddress = product.getString("mac_address");
				}
				if (product.has("app_use_yn")) {
					this.appUseYn = product.getString("app_use_yn");
				}
				// A JSON null license_period becomes 0; an absent one keeps the current value.
				if (product.has("license_period")) {
					if(product.isNull("license_period")) {
						this.licensePeriod = 0;
					}else {
						this.licensePeriod = product.getInt("license_period");
					}
				}
				
				JSONObject optic;
				if (product.has("apk")) {
					optic = product.getJSONObject("apk");
				} else {
					optic = product.getJSONObject("device");
				}
				if (optic.has("optic_number")) {
					opticNumber = optic.getString("optic_number");
				}
				
				JSONObject license = product.getJSONObject("license");
				if (license.has("id")) {
					licenseId = license.getString("id");
				}
				
				// All seven entries are written on each match, so a later matching product
				// replaces every cached value, including any that are null.
				Bundle bundle = new Bundle();
				bundle.putInt("com.dratavo.sdk.login.apk_url_mng_id", this.apkUrlMngId);
				bundle.putString("com.dratavo.sdk.login.optic_number", this.opticNumber);
				bundle.putString("com.dratavo.sdk.login.license_id", this.licenseId);
				bundle.putString("com.dratavo.sdk.login.first_use_date", this.useDate);
				bundle.putString("com.dratavo.sdk.login.mac_address", this.macAddress);
				bundle.putString("com.dratavo.sdk.login.app_use_yn", this.appUseYn);
				bundle.putInt("com.dratavo.sdk.login.license_period", this.licensePeriod);
				appCache.save(bundle);
			}
		} catch (JSONException e) { e.printStackTrace(); }
		
	}

	/**
	 * Returns the cached matched product id, not the appID field.
	 */
	public int getAppID() {
		return appCache.getInt("com.dratavo.sdk.login.apk_url_mng_id");
	}
	
	public String getApk_url_mng_id() {
        return String.valueOf(appCache.getInt("com.dratavo.sdk.login.apk_url_mng_id"));
    }

	public String getApp_use_yn() {
		return appCache.getString("com.dratavo.sdk.login.app_use_yn");
	}

	public JSONObject getBody() {
		return body;
	}

	public String getLicense_id() {
		return appCache.getString("com.dratavo.sdk.login.license_id");
	}

	public String getLicense_period() {
        return String.valueOf(appCache.getInt("com.dratavo.sdk.login.license_period"));
    }

	public String getMac_address() {
		return appCache.getString("com.dratavo.sdk.login.mac_address");
	}
	
	public JSONObject getObjectForApp() {
		return objectForApp;
	}

	public String getOptic_number() {
		return appCache.getString("com.dratavo.sdk.login.optic_number");
	}

	public String getUse_date() {
		return appCache.getString("com.dratavo.sdk.login.first_use_date");
	}

	/**
	 * Checks run in order: no products gives -200, a cached id of 0 gives -202, app_use_yn equal
	 * to "Y" gives -201, and anything else gives 300.
	 */
	public int isAvailableEnterProduct() {
		if (!hasProducts) return -200;
		int apkUrlMngId = appCache.getInt("com.dratavo.sdk.login.apk_url_mng_id");
		if (apkUrlMngId == 0) {
			return -202;
		}

		String appUseYn = appCache.getString("com.dratavo.sdk.login.app_use_yn");
		if (appUseYn.equals("Y")) {
			return -201;
		}
		
		return 300;
	}
	
	/**
	 * Uses the same first two checks as isAvailableEnterProduct, then returns true only when
	 * app_use_yn is exactly "A".
	 */
	public boolean isFreePassProduct() {
		if (!hasProducts) return false;
		int apkUrlMngId = appCache.getInt("com.dratavo.sdk.login.apk_url_mng_id");
		if (apkUrlMngId == 0) {
			return false;
		}
		String appUseYn = appCache.getString("com.dratavo.sdk.login.app_use_yn");
		if (appUseYn.equals("A")) {
			return true;
		}
		
		return false;
	}
	
}
