/*
 * Holds the four filters of the list request exactly as given, with no parsing or checking of the
 * comma-separated ids. The constructor takes them in the order company, branch, shop, position.
 */
package com.dratavo.sdk.login.network.request;

/**
 * Filters of the consultant list: comma-separated ids, null for no filter.
 */
public class RequestGetBMListInfo {
    public String company_ids;
    public String branch_ids;
    public String shop_ids;
    public String position_ids;

    public RequestGetBMListInfo(String company_ids, String branch_ids, String shop_ids, String position_ids) {
        this.company_ids = company_ids;
        this.branch_ids = branch_ids;
        this.shop_ids = shop_ids;
        this.position_ids = position_ids;
    }

    public String getCompany_ids() {
        return company_ids;
    }

    public String getBranch_ids() {
        return branch_ids;
    }

    public String getShop_ids() {
        return shop_ids;
    }

    public String getPosition_ids() {
        return position_ids;
    }
}
