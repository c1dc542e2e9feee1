/*
 * Gathers string constants used as keys: plain field names, cache keys under
 * com.dratavo.sdk.login, two upper-case hyphenated names and four capitalized id names. Every
 * field is a compile-time constant, so Java copies its value into each class that reads it; after
 * a value changes, those classes must be recompiled to see it. The model classes in this document
 * write their JSON keys as literals and do not read these constants, so editing a value here does
 * not change what they parse.
 */
package com.dratavo.sdk.common;

public class StringSet {
    /**
     * In this block each constant's value equals its own name except product_id and account_id,
     * which both hold "id"; JSON and map keys are case-sensitive, so each value must match the
     * spelling in the data exactly.
     */
    public static final String result_code = "result_code";
    public static final String status = "status";
    public static final String memo = "memo";
    public static final String token = "token";
    public static final String access_token = "access_token";
    public static final String customer_id = "customer_id";
    public static final String user_id = "user_id";
    public static final String counselor_id = "counselor_id";
    public static final String loginserver_id = "loginserver_id";
    public static final String phone = "phone";
    public static final String register_date = "register_date";
    public static final String id = "id";
    public static final String push_token = "push_token";
    public static final String page = "page";
    public static final String per = "per";
    public static final String first_use_date = "first_use_date";
    /**
     * A lookup through product_id, account_id or id reads the same key, so within one object all
     * three refer to the same entry.
     */
    public static final String product_id = "id";
    public static final String data = "data";
    public static final String use_date = "use_date";
    public static final String user_type = "user_type";
    /**
     * customer_name and name are separate keys; CustomerInfo takes customer_name first and falls
     * back to name only when customer_name is absent.
     */
    public static final String customer_name = "customer_name";
    public static final String name = "name";
    public static final String surname = "surname";
    public static final String email = "email";
    public static final String gender = "gender";
    public static final String age = "age";
    public static final String birth = "birth";
    public static final String birthdate = "birthdate";
    /**
     * CustomerInfo reads skin_color_group_id and ethnicity_id as ints; a non-numeric value there
     * stops its parsing.
     */
    public static final String skin_color_group_id = "skin_color_group_id";
    public static final String ethnicity_id = "ethnicity_id";
    public static final String address = "address";
    public static final String city = "city";
    public static final String state = "state";
    public static final String notes = "notes";
    public static final String social = "social";
    public static final String social_id = "social_id";
    public static final String consultant_id = "consultant_id";
    public static final String password = "password";
    public static final String new_password = "new_password";
    public static final String products = "products";
    public static final String current_page = "current_page";
    public static final String total_pages = "total_pages";
    /**
     * store_id here is lower-case; CounselorInfo reads the capitalized Store_id, matching the
     * constant further down, so the two are different keys.
     */
    public static final String store_id = "store_id";
    public static final String application_id = "application_id";
    public static final String application = "application";
    public static final String body = "body";
    public static final String consultant_company = "consultant_company";
    public static final String consultant_branch = "consultant_branch";
    public static final String consultant_shop = "consultant_shop";
    public static final String consultant_position = "consultant_position";
    public static final String consultant_company_id = "consultant_company_id";
    public static final String consultant_branch_id = "consultant_branch_id";
    public static final String consultant_shop_id = "consultant_shop_id";
    public static final String consultant_position_id = "consultant_position_id";
    public static final String os = "os";
    public static final String language = "language";
    public static final String country = "country";
    public static final String note = "note";
    public static final String use_time = "use_time";
    public static final String license = "license";
    public static final String product = "product";
    public static final String rest = "rest";
    public static final String program_code_id = "program_code_id";
    public static final String license_version_id = "license_version_id";
    public static final String product_list = "product_list";
    /**
     * company_id and branch_id differ from Company_id and Branch_id at the end of the class only
     * by case, which makes them different keys.
     */
    public static final String company_id = "company_id";
    public static final String branch_id = "branch_id";
    public static final String rank_id = "rank_id";
    public static final String company_ids = "company_ids";
    public static final String branch_ids = "branch_ids";
    public static final String shop_ids = "shop_ids";
    public static final String position_ids = "position_ids";
    public static final String account_id = "id";
    public static final String device = "device";
    public static final String app_id = "app_id";
    public static final String current_page_size = "current_page_size";
    public static final String total_size = "total_size";
    public static final String customer_list = "customer_list";
    public static final String lat = "lat";
    public static final String lng = "lng";
    public static final String license_period = "license_period";
    /**
     * mac_address and optic_number each also have a CACHE_ key further down with the same suffix.
     */
    public static final String mac_address = "mac_address";
    public static final String optic_number = "optic_number";
    public static final String apk = "apk";
    public static final String apk_url_mng = "apk_url_mng";
    public static final String apk_url_mng_id = "apk_url_mng_id";
    public static final String app_use_yn = "app_use_yn";

    /**
     * CACHE_BM keys use the com.dratavo.sdk.login prefix. CACHE_USER keys add ".user", which keeps
     * the two sets of keys apart.
     */
    public static final String CACHE_BM_ACCOUNT_ID = "com.dratavo.sdk.login.account_id";
    public static final String CACHE_BM_PUSH_TOKEN = "com.dratavo.sdk.login.push_token";
    public static final String CACHE_BM_TOKEN = "com.dratavo.sdk.login.token";
    public static final String CACHE_BM_NOTE = "com.dratavo.sdk.login.note";
    public static final String CACHE_BM_NAME = "com.dratavo.sdk.login.name";
    public static final String CACHE_BM_EMAIL = "com.dratavo.sdk.login.email";
    public static final String CACHE_BM_PASSWORD = "com.dratavo.sdk.login.password";
    public static final String CACHE_BM_PHONE = "com.dratavo.sdk.login.phone";
    public static final String CACHE_BM_SOCIAL = "com.dratavo.sdk.login.social";
    public static final String CACHE_BM_LANGUAGE = "com.dratavo.sdk.login.language";
    public static final String CACHE_BM_OS = "com.dratavo.sdk.login.os";
    public static final String CACHE_BM_ADDRESS = "com.dratavo.sdk.login.address";
    /**
     * The suffix is consultant_company_id, not company_id, and the same holds for the branch, shop
     * and position keys below, so a lookup must use these constants rather than rebuild the key
     * from the short name.
     */
    public static final String CACHE_BM_COMPANY_ID = "com.dratavo.sdk.login.consultant_company_id";
    public static final String CACHE_BM_BRANCH_ID = "com.dratavo.sdk.login.consultant_branch_id";
    public static final String CACHE_BM_SHOP_ID = "com.dratavo.sdk.login.consultant_shop_id";
    public static final String CACHE_BM_POSITION_ID = "com.dratavo.sdk.login.consultant_position_id";
    /**
     * CACHE_USER keys mirror most CACHE_BM names with ".user" added, plus surname, birth, gender,
     * skin_color_group_id and ethnicity_id, which have no CACHE_BM counterpart, and they have no
     * company, branch, shop or position keys.
     */
    public static final String CACHE_USER_TOKEN = "com.dratavo.sdk.login.user.token";
    public static final String CACHE_USER_ACCOUNT_ID = "com.dratavo.sdk.login.user.account_id";
    public static final String CACHE_USER_PUSH_TOKEN = "com.dratavo.sdk.login.user.push_token";
    public static final String CACHE_USER_NOTE = "com.dratavo.sdk.login.user.note";
    public static final String CACHE_USER_NAME = "com.dratavo.sdk.login.user.name";
    public static final String CACHE_USER_EMAIL = "com.dratavo.sdk.login.user.email";
    public static final String CACHE_USER_PASSWORD = "com.dratavo.sdk.login.user.password";
    public static final String CACHE_USER_PHONE = "com.dratavo.sdk.login.user.phone";
    public static final String CACHE_USER_SURNAME = "com.dratavo.sdk.login.user.surname";
    public static final String CACHE_USER_BIRTH = "com.dratavo.sdk.login.user.birth";
    public static final String CACHE_USER_GENDER = "com.dratavo.sdk.login.user.gender";
    public static final String CACHE_USER_ADDRESS = "com.dratavo.sdk.login.user.address";
    public static final String CACHE_USER_SKIN_COLOR_GROUP_ID = "com.dratavo.sdk.login.user.skin_color_group_id";
    public static final String CACHE_USER_ETHNICITY_ID = "com.dratavo.sdk.login.user.ethnicity_id";
    public static final String CACHE_USER_SOCIAL = "com.dratavo.sdk.login.user.social";
    public static final String CACHE_USER_LANGUAGE = "com.dratavo.sdk.login.user.language";
    public static final String CACHE_USER_OS = "com.dratavo.sdk.login.user.os";
    /**
     * These license, device and app keys share the CACHE_BM prefix without ".user" but are not
     * named CACHE_BM; any changed value leaves data stored under the old string unreachable by the
     * new one.
     */
    public static final String CACHE_LICENSE_ID = "com.dratavo.sdk.login.license_id";
    public static final String CACHE_LICENSE_PERIOD="com.dratavo.sdk.login.license_period";
    public static final String CACHE_MAC_ADDRESS="com.dratavo.sdk.login.mac_address";
    public static final String CACHE_OPTIC_NUMBER="com.dratavo.sdk.login.optic_number";
    /**
     * Named APP_ID, but its value ends in apk_url_mng_id, not app_id.
     */
    public static final String CACHE_APP_ID = "com.dratavo.sdk.login.apk_url_mng_id";
    public static final String CACHE_APP_USE_YN = "com.dratavo.sdk.login.app_use_yn";
    public static final String CACHE_USE_FIRST_DATE="com.dratavo.sdk.login.first_use_date";

    /**
     * Values are upper-case and hyphenated, unlike the other keys in this class; the two differ
     * only by the CONSULTANT segment.
     */
    public static final String X_DRATAVO_CONSULTANT_TOKEN = "X-DRATAVO-CONSULTANT-TOKEN";
    public static final String X_DRATAVO_TOKEN = "X-DRATAVO-TOKEN";

    /**
     * Capitalized forms matching the keys CounselorInfo reads from the response, where a missing
     * one sets the matching id to 1; they are distinct keys from company_id, branch_id, store_id
     * and rank_id above.
     */
    public static final String Company_id = "Company_id";
    public static final String Branch_id = "Branch_id";
    public static final String Store_id = "Store_id";
    public static final String Rank_id = "Rank_id";

}
