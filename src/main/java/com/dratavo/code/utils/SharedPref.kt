/*
 * Keeps app settings, device selection, pairing data, login state and the counselor profile as
 * Kotpref properties on one singleton, backed by SharedPreferences. A zero id means "none": the
 * select/login helpers write the ids and the is… checks compare them with zero. Properties with
 * private setters change only through those helpers. Customer and admin logins share one
 * keepLoggedIn flag, so either logout clears it for both.
 */
package com.dratavo.code.utils

import com.chibatching.kotpref.KotprefModel
import com.dratavo.code.models.InternetConnectionPreference
import java.util.Locale

object SharedPref : KotprefModel() {

    // App config
    var selectedLanguage: String by stringPref(Locale.getDefault().language)
    var showFfaGuideline: Boolean by booleanPref(true)

    // Device registration
    var selectedDeviceId: Long by longPref(0L)
        private set

    // Device Pairing
    var cmaPairedMacAddress: String by stringPref("")
    var cmaPairedBleId: String by stringPref("")

    /**
     * Since 0 is the "none" value, selectDevice(0L) has the same effect as clearDeviceSelection().
     */
    fun hasDeviceSelection() = selectedDeviceId != 0L

    fun selectDevice(deviceId: Long) {
        selectedDeviceId = deviceId
    }

    fun clearDeviceSelection() {
        selectedDeviceId = 0L
    }

    // User information
    var routerWifiSsid: String by stringPref("")
    var routerWifiPassword: String by stringPref("")
    var lastRouterWifiSsid: String by stringPref("")
    var email: String by stringPref("")
    var password: String by stringPref("")
    var token: String by stringPref("")
    var loggedInCustomerId: Long by longPref(0L)
        private set
    var keepLoggedIn: Boolean by booleanPref(false)
        private set
    var loggedInCustomerCRMId: Int by intPref(0)

    // Server
    var admin_email: String by stringPref("")
    var login_server_id: Int by intPref(0)
    var counselorId: Int by intPref(0)
    var birthday: String by stringPref("")
    var countryCode: String by stringPref("82")
    var companyName: String by stringPref("")
    var store: String by stringPref("")
    var branch: String by stringPref("")
    var address: String by stringPref("")
    var city: String by stringPref("")
    var country: String by stringPref("")

    fun isCustomerLoggedIn() = loggedInCustomerId != 0L

    /**
     * logoutCustomer later resets the id and keepLoggedIn, but leaves loggedInCustomerCRMId as
     * stored here.
     */
    fun loginCustomer(customerId: Long, crmId: Int, _keepLoggedIn: Boolean) {
        loggedInCustomerId = customerId
        keepLoggedIn = _keepLoggedIn
        loggedInCustomerCRMId = crmId
    }

    fun logoutCustomer() {
        loggedInCustomerId = 0L
        keepLoggedIn = false
    }

    /**
     * Only login_server_id decides this, so loginAdmin with a server id of 0 stores the email but
     * still counts as logged out.
     */
    fun isAdminLoggedIn() = login_server_id != 0

    fun loginAdmin(email: String, loginserver_id: Int, _keepLoggedIn: Boolean) {
        admin_email = email
        login_server_id = loginserver_id
        keepLoggedIn = _keepLoggedIn

    }

    /**
     * countryCode becomes "" here, not its "82" default. admin_email is left as stored.
     */
    fun logoutAdmin() {
        counselorId = 0
        login_server_id = 0
        birthday = ""
        countryCode = ""
        address = ""
        city = ""
        country = ""
        companyName = ""
        store = ""
        branch = ""
        keepLoggedIn = false
        profileImageUri = ""
    }

    fun clearCounselorId() {
        counselorId = 0
    }

    // Internet connection
    var showInternetConnectionOptions: Boolean by booleanPref(false)
    /**
     * The enum is stored by its integer id. getInternetConnectionPref turns it back through
     * fromId, and ALLOW_MOBILE_DATA is used until a value is set.
     */
    var internetConnectionPreference: Int by intPref(InternetConnectionPreference.ALLOW_MOBILE_DATA.id)
        private set
    fun setInternetConnectionPreference(_internetConnectionPreference: InternetConnectionPreference) {
        internetConnectionPreference = _internetConnectionPreference.id
    }
    fun getInternetConnectionPref(): InternetConnectionPreference =
        InternetConnectionPreference.fromId(internetConnectionPreference)
    var wifiFrequency: Int by intPref(0)

    // Profile Image
    var profileImageUri: String by stringPref("")

    // Debug Mode
    var debugMode: Boolean by booleanPref(false)
}
