/*
 * Answers one-off questions about location, Wi-Fi and mobile data by querying system services on
 * each call. It keeps no state beyond the service handles it looks up once. Each SSID check reads
 * the current SSID through getCurrentWifiSsid and passes it to a DeviceType predicate. WifiService
 * calls isMobileDataEnabled on every connectivity broadcast.
 */
package com.dratavo.code.network

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.DeviceType
import timber.log.Timber

object WifiStatus {
    private val context: DratavoApplication = DratavoApplication.appContext()
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * From API 28 the LocationManager answers directly. Older releases read the LOCATION_MODE
     * secure setting, where a missing setting counts as off.
     */
    fun isLocationEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            val mode: Int = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            )
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    fun isWifiEnabled(): Boolean {
        return wifiManager.isWifiEnabled
    }

    /**
     * Returns an empty string when Wi-Fi is off, when there is no connection info, or when any
     * exception is thrown. The raw SSID is logged beside the cleaned one.
     */
    fun getCurrentWifiSsid(): String {
        var cleanSsidName = ""
        var ssidName = ""

        try {
            if (wifiManager.isWifiEnabled) {
                val wifiInfo: WifiInfo? = wifiManager.connectionInfo

                if (wifiInfo != null) {
                    ssidName = wifiInfo.ssid

                    // The inner catch keeps ssidName set when cleaning fails, so the log line
                    // below still shows the raw value.
                    cleanSsidName = try {
                        DeviceType.getCleanSsidName(ssidName)
                    } catch (e: Exception) {
                        Timber.e(e)
                        ""
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        Timber.d("rawSsid=$ssidName, cleanSsid=$cleanSsidName")
        return cleanSsidName
    }

    fun isConnectedToRouterWifi(): Boolean {
        val currentSsid: String = getCurrentWifiSsid()
        val isRouterWifi: Boolean = DeviceType.isSsidRouterDevice(currentSsid)
        Timber.d("currentSsid=$currentSsid, isRouterWifi=$isRouterWifi")
        return isRouterWifi
    }

    fun isConnectedToCndpWifi(): Boolean {
        val currentSsid: String = getCurrentWifiSsid()
        val isCndpWifi: Boolean = DeviceType.isSsidCndpDevice(currentSsid)
        Timber.d("currentSsid=$currentSsid, isCndpWifi=$isCndpWifi")
        return isCndpWifi
    }

    fun isConnectedToValidWifi(): Boolean {
        val currentSsid: String = getCurrentWifiSsid()
        val isValidWifi: Boolean = DeviceType.isSsidValid(currentSsid)
        Timber.d("currentSsid=$currentSsid, isValidWifi=$isValidWifi")
        return isValidWifi
    }

    /**
     * Compares against the cleaned current SSID, so the argument must already be in cleaned form
     * to match.
     */
    fun isSsidConnected(ssid: String): Boolean {
        val currentSsid: String = getCurrentWifiSsid()

        val isConnected = currentSsid == ssid
        Timber.d("ssid=$ssid, currentSsid=$currentSsid, isConnected=$isConnected")
        return isConnected
    }

    // Method v1
    fun isMobileDataEnabledV1(): Boolean {
        var mobileDataEnabled = false

        try {
            val cmClass = Class.forName(connectivityManager.javaClass.name)
            Timber.d("cmClass=$cmClass")
            val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            mobileDataEnabled = method.invoke(connectivityManager) as Boolean

        } catch (e: Exception) {
            Timber.e(e)
        }

        Timber.d("mobileDataEnabled=$mobileDataEnabled")
        return mobileDataEnabled
    }

    // Method v2
    fun isMobileDataEnabled(): Boolean {
        var mobileDataEnabled = false

        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            mobileDataEnabled = Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1
        }

        Timber.d("mobileDataEnabled=$mobileDataEnabled")
        return mobileDataEnabled
    }

}
