/*
 * A bound service that watches Wi-Fi state, network state and connectivity broadcasts. It sorts
 * the connected SSID through DeviceType into CNDP, router or none, and rebroadcasts the result as
 * the STATE_* intent actions. Network state changes drive setConnectedState or
 * setDisconnectedState. Joining router Wi-Fi, or mobile data turning on, schedules an internet
 * check that probes a TCP socket on a background thread and broadcasts the outcome. The receiver
 * is registered in onBind and removed in onUnbind, and clients reach the instance through
 * LocalBinder.
 */
package com.dratavo.code.network

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedPref
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import timber.log.Timber

class WifiService : Service() {
    companion object {
        const val STATE_CNDP_WIFI_CONNECTED = "STATE_CNDP_WIFI_CONNECTED"
        const val STATE_ROUTER_WIFI_CONNECTED = "STATE_ROUTER_WIFI_CONNECTED"
        const val STATE_WIFI_DISABLED = "STATE_WIFI_DISABLED"
        const val STATE_WIFI_ENABLED = "STATE_WIFI_ENABLED"
        const val STATE_WIFI_DISCONNECTED = "STATE_WIFI_DISCONNECTED"
        const val STATE_INTERNET_DETECTED = "STATE_INTERNET_DETECTED"
        const val STATE_INTERNET_NOT_DETECTED = "STATE_INTERNET_NOT_DETECTED"

        /**
         * Both values are read by checkInternetConnection and pingGoogleDns. The delay is in
         * milliseconds and is used before the first try as well as between tries.
         */
        const val INTERNET_CHECK_MAX_RETRY = 3
        const val INTERNET_CHECK_DELAY: Long = 1000
    }

    private val context: DratavoApplication = DratavoApplication.appContext()
    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Bound to the looper of the thread that creates the service. It only delays the start of
     * probe threads.
     */
    private val handler: Handler = Handler()

    /**
     * Holds the cleaned SSID of the current network. It is emptied on disconnect, or when the SSID
     * can't be read.
     */
    var currentSsid: String = ""
        private set
    private var currentWifiType = WifiType.NONE
    private var currentMobileDataEnabled: Boolean = false
    /**
     * UNKNOWN means no network state broadcast has arrived since the service was created.
     */
    private var currentConnectionState: NetworkInfo.State = NetworkInfo.State.UNKNOWN

    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String = intent?.action ?: ""

            Timber.d("action=$action")

            when (action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    // -1 stands for a missing extra. Neither it nor transitional states such as
                    // enabling match a branch, so they send no broadcast.
                    val state: Int? = intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)
                    if (state != null && state == WifiManager.WIFI_STATE_ENABLED) {
                        sendBroadcast(Intent(STATE_WIFI_ENABLED))
                    } else if (state != null && state == WifiManager.WIFI_STATE_DISABLED) {
                        sendBroadcast(Intent(STATE_WIFI_DISABLED))
                    }
                }
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    val networkInfo: NetworkInfo = intent?.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)!!

                    Timber.d("currentConnectionState=$currentConnectionState, networkInfo.state=${networkInfo.state}")

                    // The first broadcast only records the state, and a repeat of the same state
                    // does nothing. For example, UNKNOWN→CONNECTED is silent, but
                    // CONNECTED→DISCONNECTED→CONNECTED reclassifies the network on the last step.
                    if (currentConnectionState == NetworkInfo.State.UNKNOWN || currentConnectionState == networkInfo.state) {
                        currentConnectionState = networkInfo.state
                    } else {
                        currentConnectionState = networkInfo.state

                        // A change into CONNECTED reclassifies the network and a change into
                        // DISCONNECTED clears it; changes to other states update the stored state
                        // and nothing else.
                        if (isNetworkConnected()) {
                            setConnectedState()

                            // The internet check runs only on router Wi-Fi.
                            if (currentWifiType.isRouterWifi()) {
                                checkInternetConnection()
                            }
                        } else if (currentConnectionState == NetworkInfo.State.DISCONNECTED) {
                            setDisconnectedState()
                            sendBroadcast(Intent(STATE_WIFI_DISCONNECTED))
                        }
                    }
                }
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    // Only an off-to-on change starts an internet check. Because the stored flag
                    // starts false, the first connectivity broadcast with mobile data already on
                    // also counts as such a change.
                    val prevIsMobileDataEnabled = currentMobileDataEnabled
                    val currIsMobileDataEnabled = WifiStatus.isMobileDataEnabled()
                    Timber.d("prevIsMobileDataEnabled=$prevIsMobileDataEnabled, currIsMobileDataEnabled=$currIsMobileDataEnabled")

                    if (!prevIsMobileDataEnabled && currIsMobileDataEnabled) {
                        checkInternetConnection()
                    }

                    currentMobileDataEnabled = currIsMobileDataEnabled
                }
            }
        }
    }

    /**
     * Reports the last state seen in network state broadcasts, not a fresh system query.
     */
    fun isNetworkConnected(): Boolean {
        return currentConnectionState == NetworkInfo.State.CONNECTED
    }

    /**
     * Reads and cleans the SSID, then classifies it. A valid SSID accepted by isSsidCndpDevice
     * gives CNDP and STATE_CNDP_WIFI_CONNECTED. Any other valid SSID gives ROUTER and
     * STATE_ROUTER_WIFI_CONNECTED, and is saved. An invalid or unreadable SSID gives NONE and
     * STATE_WIFI_DISCONNECTED.
     */
    private fun setConnectedState() {
        var ssidName = ""

        // Cleared first, so a failed read leaves it empty rather than holding the previous
        // network's name.
        currentSsid = ""

        if (wifiManager.isWifiEnabled) {
            val wifiInfo: WifiInfo? = wifiManager.connectionInfo
            if (wifiInfo != null) {
                if (wifiInfo.ssid.isNotEmpty()) {
                    ssidName = wifiInfo.ssid
                    ssidName = DeviceType.getCleanSsidName(ssidName)
                    currentSsid = ssidName
                }
            }
        }

        if (DeviceType.isSsidValid(ssidName)) {
            if (DeviceType.isSsidCndpDevice(ssidName)) {
                currentWifiType = WifiType.CNDP
                sendBroadcast(Intent(STATE_CNDP_WIFI_CONNECTED))
            } else {
                currentWifiType = WifiType.ROUTER
                sendBroadcast(Intent(STATE_ROUTER_WIFI_CONNECTED))
                // AccessPointDialog prefills its SSID field from this value.
                SharedPref.lastRouterWifiSsid = ssidName
            }
        } else {
            currentWifiType = WifiType.NONE
            sendBroadcast(Intent(STATE_WIFI_DISCONNECTED))
        }
    }

    private fun setDisconnectedState() {
        currentSsid = ""
        currentWifiType = WifiType.NONE
    }

    /**
     * Removing every pending callback first means several calls within the delay collapse into one
     * scheduled probe, and only the latest call's probe starts.
     */
    fun checkInternetConnection() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ Thread { pingGoogleDns() }.start() }, INTERNET_CHECK_DELAY)
    }

    /**
     * Up to 3 tries with 1000 ms sleeps between them. Sends DETECTED on the first success,
     * otherwise NOT_DETECTED after the third failure, and then sleeps once more. This runs on a
     * thread of its own, which it can hold for about 7.5 s.
     */
    private fun pingGoogleDns() {
        Timber.d(" ")
        var isInternetConnected: Boolean
        var i = 0

        // The post-increment compares before adding, so the body runs with i = 1, 2 and 3, and the
        // i == 3 test fires on the last pass.
        while (i++ < INTERNET_CHECK_MAX_RETRY) {
            isInternetConnected = canConnectToGoogleDnsSocket()
            Timber.d("isInternetConnected=$isInternetConnected")

            if (isInternetConnected) {
                sendBroadcast(Intent(STATE_INTERNET_DETECTED))
                return
            }

            Timber.d("sleeping i=$i")

            if (i == INTERNET_CHECK_MAX_RETRY) {
                sendBroadcast(Intent(STATE_INTERNET_NOT_DETECTED))
            }

            Thread.sleep(INTERNET_CHECK_DELAY)
        }
    }


    /**
     * Opens a TCP connection to port 53 with a 1500 ms timeout; any IOException counts as no
     * internet. The system property dratavo.internetProbe ("host:port") replaces the address.
     */
    private fun canConnectToGoogleDnsSocket(): Boolean {
        Timber.d(" ")

        return try {
            val socket = Socket()
            val (host, port) = System.getProperty("dratavo.internetProbe", "8.8.8.8:53").split(":")
            val socketAddress: SocketAddress = InetSocketAddress(host, port.toInt())
            socket.connect(socketAddress, 1500)
            socket.close()
            true
        } catch (e: IOException) {
            false
        }
    }

    private val localBinder = LocalBinder()

    /**
     * Hands out the running service object itself, which only works for clients in the same
     * process.
     */
    inner class LocalBinder : Binder() {
        fun getService(): WifiService {
            Timber.d(" ")
            return this@WifiService
        }
    }

    /**
     * Because the receiver is registered here, broadcasts are tracked only while a client is
     * bound.
     */
    override fun onBind(intent: Intent): IBinder {
        Timber.d(" ")

        val wifiIntentFilter = IntentFilter()
        wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)

        registerReceiver(broadcastReceiver, wifiIntentFilter)

        return localBinder
    }

    override fun onRebind(intent: Intent) {
        Timber.d(" ")
        super.onRebind(intent)
    }

    /**
     * Returning the default result means onRebind is not called for later binds.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Timber.d(" ")
        unregisterReceiver(broadcastReceiver)
        return super.onUnbind(intent)
    }

    /**
     * Written only by setConnectedState and setDisconnectedState. Only ROUTER triggers an internet
     * check when a connection is made.
     */
    private enum class WifiType {
        NONE, CNDP, ROUTER;

        fun isCndpWifi(): Boolean {
            return this == CNDP
        }

        fun isRouterWifi(): Boolean {
            return this == ROUTER
        }
    }
}
