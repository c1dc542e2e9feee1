/*
 * Plain data holder for one product record. Its fields are public and have no getters, so code
 * reads them directly. Each setter only assigns its field and does no checking or conversion.
 */
package com.dratavo.sdk.login.network.model;

/**
 * One product (device licence) of the logged-in counselor for this app, stored as JSON by Gson.
 */
public class ProductItem {
    public int apk_url_mng_id;
    public String optic_number;
    public int license_id;
    public String first_use_date;
    public String mac_address;
    public String app_use_yn;
    public int license_period;

    public void setApk_url_mng_id(int apk_url_mng_id) {
        this.apk_url_mng_id = apk_url_mng_id;
    }

    public void setOptic_number(String optic_number) {
        this.optic_number = optic_number;
    }

    public void setLicense_id(int license_id) {
        this.license_id = license_id;
    }

    public void setFirst_use_date(String first_use_date) {
        this.first_use_date = first_use_date;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setApp_use_yn(String app_use_yn) {
        this.app_use_yn = app_use_yn;
    }

    public void setLicense_period(int license_period) {
        this.license_period = license_period;
    }

    @Override
    public String toString() {
        // mac_address is the only field left out of this text; the other six appear in declaration
        // order.
        return "ProductItem(apk_url_mng_id=" + apk_url_mng_id + ", optic_number=" + optic_number
                + ", license_id=" + license_id + ", first_use_date=" + first_use_date
                + ", app_use_yn=" + app_use_yn + ", license_period=" + license_period + ")";
    }
}
