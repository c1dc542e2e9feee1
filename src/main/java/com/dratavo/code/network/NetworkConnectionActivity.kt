/*
 * Base activity that finds and joins the network the current screen needs: the router wifi or
 * mobile data for internet, or a CNDP device's own wifi. A tap on the wifi icon calls
 * connectToNetwork, which reads SharedData modes, the stored preference and the live radio state
 * to pick a branch; each branch ends in an internet check, a WifiUtils connect attempt or a
 * settings dialog. A bound WifiService reports progress through local broadcasts, and the receiver
 * turns them into overridable hooks and icon refreshes. Internet checks and the shared
 * wifiMsgDialog are deferred while the service is unbound or the activity is not resumed, and
 * onResume replays them.
 */
package com.dratavo.code.network

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.IBinder
import android.os.StrictMode
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.InternetConnectionDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener

import timber.log.Timber

/**
 * Base activity that connects to the router wifi, the mobile data or the CNDP device wifi,
 * depending on the app mode and the CNDP device/AP mode.
 */
abstract class NetworkConnectionActivity : BaseActivity() {
    /**
     * Runtime subclass name, logged by every method so traces show which screen acted.
     */
    private val className = this.javaClass.simpleName

    /**
     * Persists SharedData.device changes made by saveCndpWifiSsid and saveCndpWifiApMode.
     */
    private lateinit var viewModel: DeviceViewModel
    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy;
     * checkInternetConnection defers its work while this is null.
     */
    private var wifiService: WifiService? = null
    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    private var isWifiServiceBound = false
    /**
     * Set when an internet check was asked for while the service was unbound or the activity was
     * paused; onWifiServiceConnected or onResume runs the check and clears it.
     */
    private var isInternetCheckPending = false
    /**
     * Set by showDialog when wifiMsgDialog could not be shown; onResume shows it again and
     * onInternetDetected clears it.
     */
    private var isWifiMsgDialogPending = false
    /**
     * Filled by setMustUseCndpWifi during onInit; together with isCndpWifiActivity it decides
     * between the CNDP wifi and the router wifi or mobile data.
     */
    protected var mustUseCndpWifi = false
    /**
     * Subclasses set this to get the main-screen icon variants and to skip the router reconnect
     * that onResume does in CNDP mode.
     */
    protected var isMainActivity = false

    /**
     * Guards connectToCndpWifi against starting a second scan; cancelWifiScan resets it.
     */
    private var isDeviceScanStarted = false
    private lateinit var scanningForDeviceDialog: Dialog
    private lateinit var discoveredDevicesDialog: Dialog
    /**
     * CNDP entries of the latest scan; the discovered-devices list click reads from it by
     * position, so it must match the adapter's data.
     */
    private var deviceList: List<ScanResult> = listOf()
    /**
     * Single slot shared by every message, enable/disable and selection dialog; each show replaces
     * it, and showDialog's pending logic only tracks whatever it holds at that moment.
     */
    private lateinit var wifiMsgDialog: Dialog

    companion object {
        /**
         * Passphrase that connectToCndpWifiProgrammatically uses for every CNDP SSID.
         */
        const val CNDP_UNIVERSAL_PASSWORD = "1234567890"
        /**
         * Passed to WifiUtils setTimeout for connect attempts, in milliseconds (15 s).
         */
        const val WIFI_SCAN_TIMEOUT = 15000L

        /**
         * Request codes for the settings screens; each must be distinct because onActivityResult
         * branches on them alone.
         */
        const val REQUEST_CODE_ENABLE_LOCATION = 10001
        const val REQUEST_CODE_ENABLE_WIFI = 10002
        const val REQUEST_CODE_DISABLE_WIFI = 10003
        const val REQUEST_CODE_ENABLE_MOBILE_DATA = 10004
        const val REQUEST_CODE_DISABLE_MOBILE_DATA = 10005
    }

    /**
     * Three icon sets, one per network kind; getWifiIcon picks the set and getIcon picks the
     * picture within it.
     */
    enum class WifiIcon(private val connectedIcon: Int, private val connectedIconMain: Int, private val disconnectedIcon: Int) {
        ROUTER(
            connectedIcon = R.drawable.wifi_connected,
            connectedIconMain = R.drawable.wifi_connected_main,
            disconnectedIcon = R.drawable.wifi_disconnected
        ),
        CNDP_DEVICE_MODE(
            connectedIcon = R.drawable.device_mode_connected,
            connectedIconMain = R.drawable.device_mode_connected_main,
            disconnectedIcon = R.drawable.device_mode_disconnected
        ),
        CNDP_AP_MODE(
            connectedIcon = R.drawable.ap_mode_connected,
            connectedIconMain = R.drawable.ap_mode_connected_main,
            disconnectedIcon = R.drawable.ap_mode_disconnected
        );

        /**
         * The main-screen flag only changes the connected picture, since both variants share one
         * disconnected icon. Example: ROUTER.getIcon(true, true) gives wifi_connected_main, and
         * ROUTER.getIcon(false, true) gives wifi_disconnected.
         */
        fun getIcon(isConnected: Boolean, isMainActivity: Boolean = false): Int {
            return if (isMainActivity) {
                if (isConnected) connectedIconMain else disconnectedIcon
            } else {
                if (isConnected) connectedIcon else disconnectedIcon
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Extendable fun.

    open fun onWifiEnabled() {}
    /**
     * Empty hooks, each called from the broadcast receiver for the matching WifiService action;
     * subclasses override them to react.
     */
    open fun onWifiDisabled() {}
    open fun onCndpWifiConnected() {}
    open fun onRouterWifiConnected() {}
    open fun onNetworkStateChanged() {}
    open fun onMobileDataEnabled() {}
    open fun onMobileDataNotEnabled() {}

    /**
     * Runs when the service binding completes. An override must call super or an internet check
     * queued before binding never runs.
     */
    open fun onWifiServiceConnected() {
        Timber.d("className=$className")
        if (isInternetCheckPending) {
            checkInternetConnection()
        }
    }

    /**
     * Reached through STATE_INTERNET_DETECTED. When the screen needs router wifi or mobile data,
     * it closes the current prompt and drops any deferred one so onResume does not bring it back.
     */
    open fun onInternetDetected() {
        Timber.d("className=$className")
        if (SharedData.debugMode) {
            Toast.makeText(applicationContext, R.string.internet_detected, Toast.LENGTH_SHORT).show()
        }

        if (isRouterWifiOrMobileDataRequired()) {
            wifiMsgDialog.dismiss()
            isWifiMsgDialogPending = false
        }
    }

    open fun onInternetNotDetected() {
        Timber.d("className=$className")
        if (SharedData.debugMode) {
            Toast.makeText(applicationContext, R.string.no_internet_detected, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called when the user cancels a choice dialog or comes back from settings without the
     * requested change.
     */
    open fun onConnectionSetupIncomplete() {
        Timber.d("className=$className")
        Toast.makeText(applicationContext, R.string.connection_setup_incomplete, Toast.LENGTH_SHORT).show()
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    override fun onInit() {
        // Ordering matters: the service binding and receiver come before any connection attempt,
        // and the three dialogs must exist before onResume dismisses them, since they are
        // lateinit.
        Timber.d("className=$className")

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // Ignore strict mode violations.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        // Applies permitAll to the thread policy of the thread running onInit.
        StrictMode.setThreadPolicy(policy)

        // Bind to the WiFi service.
        isWifiServiceBound = bindService(Intent(this, WifiService::class.java), wifiServiceConnection, Context.BIND_AUTO_CREATE)
        // With BIND_AUTO_CREATE the service is created if needed; wifiService stays null until
        // onServiceConnected fires later.
        Timber.d("isWifiServiceBound=$isWifiServiceBound")

        // Register broadcast receiver to listen to events from WiFi service.
        val wifiIntentFilter = IntentFilter()
        // Only the first action is a platform broadcast; the rest are plain strings that must
        // match what WifiService sends.
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        wifiIntentFilter.addAction("STATE_WIFI_ENABLED")
        wifiIntentFilter.addAction("STATE_WIFI_DISABLED")
        wifiIntentFilter.addAction("STATE_WIFI_DISCONNECTED")
        wifiIntentFilter.addAction("STATE_CNDP_WIFI_CONNECTED")
        wifiIntentFilter.addAction("STATE_ROUTER_WIFI_CONNECTED")
        wifiIntentFilter.addAction("STATE_INTERNET_DETECTED")
        wifiIntentFilter.addAction("STATE_INTERNET_NOT_DETECTED")
        // From Android 13 a receiver registered at runtime must say whether it is exported; the app's own
        // broadcasts reach it either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, wifiIntentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, wifiIntentFilter)
        }

        // mustUseCndpWifi is read by getWifiIcon, so it has to be set before the icon is wired up.
        setMustUseCndpWifi() // b4 setupWifiIcon()
        setupWifiIcon() // Allow the user to invoke the process to connect to the network.
        setupScanningForDeviceDialog()
        setupDiscoveredDevicesDialog()
        setupMessageDialog()
    }

    override fun onStart() {
        Timber.d("className=$className")

        super.onStart()
    }

    override fun onResume() {
        Timber.d("className=$className")
        super.onResume()

        // Stale dialogs from before the pause are closed first; a deferred one is shown again
        // below.
        scanningForDeviceDialog.dismiss()
        discoveredDevicesDialog.dismiss()
        wifiMsgDialog.dismiss()
        updateDeviceBatteryLevel(0)

        // Runs only when areAllPermissionsGranted returns true. The branches are exclusive in
        // priority order: a queued internet check wins over a queued dialog, which wins over the
        // CNDP router reconnect.
        if (areAllPermissionsGranted()) {
            updateWifiIcon()

            // Resume a postponed internet check.
            if (isInternetCheckPending) {
                checkInternetConnection()
            }
            // Show a postponed wifi message dialog.
            else if (isWifiMsgDialogPending) {
                showDialog(wifiMsgDialog)
            }
            // Reconnect when still on the router wifi in CNDP mode.
            else if (SharedData.appMode.isCndp() && !isMainActivity) {
                // In CNDP mode a non-main screen that finds the phone on the router wifi runs the
                // full network selection again.
                val currentSsid = WifiStatus.getCurrentWifiSsid()
                if (DeviceType.isSsidRouterDevice(currentSsid)) {
                    connectToNetwork()
                }
            }
        }
    }

    override fun onPause() {
        Timber.d("className=$className")
        super.onPause()
    }

    override fun onStop() {
        Timber.d("className=$className")
        super.onStop()
    }

    /**
     * True only in CNDP device mode on an activity that sets isCndpWifiActivity. Subclasses
     * may override this to change which network they demand.
     */
    open fun setMustUseCndpWifi() {
        // In AP mode or outside CNDP mode this is always false.
        mustUseCndpWifi = SharedData.isCndpDeviceMode && (this.isCndpWifiActivity)
    }

    /**
     * Outside CNDP mode this is always true. In CNDP device mode it is false only for a CNDP wifi
     * activity that must use the CNDP wifi, and in AP mode it is false. Device mode is tested
     * before AP mode, and CNDP mode with neither flag throws.
     */
    private fun isRouterWifiOrMobileDataRequired(): Boolean {
        val value = when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA -> true
            AppMode.CNDP -> {
                if (SharedData.isCndpDeviceMode) {
                    !(this.isCndpWifiActivity && mustUseCndpWifi)
                } else if (SharedData.isCndpApMode) {
                    false
                } else {
                    // Should not occur.
                    throw RuntimeException("Invalid case")
                }
            }
        }
        Timber.d("return=$value")
        return value
    }

    /**
     * True only in CNDP AP mode. In every valid mode exactly one of this,
     * isRouterWifiOrMobileDataRequired and isCndpWifiRequired is true.
     */
    private fun isRouterWifiRequired(): Boolean {
        val value = when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA -> false
            AppMode.CNDP -> {
                if (SharedData.isCndpDeviceMode) {
                    false
                } else if (SharedData.isCndpApMode) {
                    true
                } else {
                    // Should not occur.
                    throw RuntimeException("Invalid case")
                }
            }
        }
        Timber.d("return=$value")
        return value
    }

    /**
     * True only in CNDP device mode on a CNDP wifi activity with mustUseCndpWifi set, which is the
     * exact opposite of the device-mode case in isRouterWifiOrMobileDataRequired.
     */
    private fun isCndpWifiRequired(): Boolean {
        val value = when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA -> false
            AppMode.CNDP -> {
                if (SharedData.isCndpDeviceMode) {
                    this.isCndpWifiActivity && mustUseCndpWifi
                } else if (SharedData.isCndpApMode) {
                    false
                } else {
                    // Should not occur.
                    throw RuntimeException("Invalid case")
                }
            }
        }
        Timber.d("return=$value")
        return value
    }

    /**
     * Mirrors the branches of connectToNetwork to decide the icon state. With mobile data on and
     * no router wifi connected, it is connected when the preference allows mobile data.
     */
    protected fun isConnected(): Boolean {
        // Example: mobile data on, wifi on but no router wifi joined, preference NONE gives false,
        // so the icon shows disconnected even though mobile data could carry traffic.
        val value = if (isRouterWifiOrMobileDataRequired()) {
            if (WifiStatus.isMobileDataEnabled()) {
                if (WifiStatus.isWifiEnabled()) {
                    if (WifiStatus.isConnectedToRouterWifi()) {
                        // [MOBILE DATA: ON, WIFI: ON, ROUTER WIFI: CONNECTED]
                        // If mobile data and router wifi is enabled, the phone will automatically
                        // use wifi due to higher priority.
                        true
                    } else {
                        // [MOBILE DATA: ON, WIFI: ON, ROUTER WIFI: DISCONNECTED]
                        when (SharedPref.getInternetConnectionPref()) {
                            InternetConnectionPreference.NONE -> false
                            InternetConnectionPreference.ALLOW_MOBILE_DATA -> true
                        }
                    }
                } else {
                    // [MOBILE DATA: ON, WIFI: OFF]
                    when (SharedPref.getInternetConnectionPref()) {
                        InternetConnectionPreference.NONE -> false
                        InternetConnectionPreference.ALLOW_MOBILE_DATA -> true
                    }
                }
            } else {
                // With mobile data off, only a joined router wifi counts as connected.
                if (WifiStatus.isWifiEnabled()) {
                    // [MOBILE DATA: OFF, WIFI: ON]
                    WifiStatus.isConnectedToRouterWifi()
                } else {
                    // [MOBILE DATA: OFF, WIFI: OFF].
                    false
                }
            }
        } else if (isRouterWifiRequired()) {
            // In AP mode and CNDP-wifi mode only the matching wifi counts, whatever the mobile
            // data state.
            WifiStatus.isConnectedToRouterWifi()
        } else if (isCndpWifiRequired()) {
            WifiStatus.isConnectedToCndpWifi()
        } else {
            // This should not happen as every case has been considered above.
            throw RuntimeException("Invalid case")
        }
        Timber.d("return=$value")
        return value
    }

    /**
     * Outside CNDP mode the router icon is always used. In device mode the device icon shows on a
     * CNDP wifi activity that must use it, or on the main screen. In AP mode the AP icon shows on
     * a CNDP wifi activity or the main screen. Example: AP mode on a non-main, non-CNDP-wifi
     * screen gives ROUTER.
     */
    private fun getWifiIcon(): WifiIcon {
        val icon = when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA -> WifiIcon.ROUTER
            AppMode.CNDP -> {
                if (SharedData.isCndpDeviceMode) {
                    if (this.isCndpWifiActivity) {
                        if (mustUseCndpWifi) {
                            WifiIcon.CNDP_DEVICE_MODE
                        } else {
                            WifiIcon.ROUTER
                        }
                    } else {
                        if (isMainActivity) {
                            WifiIcon.CNDP_DEVICE_MODE
                        } else {
                            WifiIcon.ROUTER
                        }
                    }
                } else if (SharedData.isCndpApMode) {
                    if (this.isCndpWifiActivity || isMainActivity) {
                        WifiIcon.CNDP_AP_MODE
                    } else {
                        WifiIcon.ROUTER
                    }
                } else {
                    // This should not happen as every case has been considered above.
                    throw RuntimeException("Invalid case")
                }
            }
        }

        return icon
    }

    /**
     * Connect to the most suitable network (e.g. mobile data, router wifi or cndp wifi).
     */
    protected fun connectToNetwork() {
        // Entry point for the icon tap and the onResume reconnect. Each branch either starts an
        // internet check through the service, starts a connection, or shows a dialog that needs
        // the user to continue.
        Timber.d("className=$className, isWifiEnabled=${wifiManager.isWifiEnabled}")

        // Read once so both mobile-data branches agree. The two choice dialogs clear it in
        // SharedData, so later calls follow the stored preference unless something sets the flag
        // again.
        val showInternetConnectionOptions = SharedData.showInternetConnectionOptions
        if (isRouterWifiOrMobileDataRequired()) {
            if (WifiStatus.isMobileDataEnabled()) {
                if (WifiStatus.isWifiEnabled()) {
                    if (WifiStatus.isConnectedToRouterWifi()) {
                        // [MOBILE DATA: ON, WIFI: ON, ROUTER WIFI: CONNECTED]
                        // If mobile data and router wifi is enabled, the phone will automatically
                        // use wifi due to higher priority.
                        Timber.d("Already connected to router wifi. It will be used by the system even if mobile data is enabled due to wifi's higher priority.")
                        // Already on the router wifi, so only internet reachability is left to
                        // confirm.
                        checkInternetConnection()
                    } else {
                        // [MOBILE DATA: ON, WIFI: ON, ROUTER WIFI: DISCONNECTED]
                        if (showInternetConnectionOptions) {
                            // Let the user manually select the connection.
                            showInternetConnectionDialog()
                        } else {
                            // Preference NONE means router wifi only, so the router path may ask
                            // the user to turn on wifi or location; ALLOW_MOBILE_DATA goes to the
                            // mobile-data path.
                            when (SharedPref.getInternetConnectionPref()) {
                                InternetConnectionPreference.NONE -> {
                                    connectToNetworkRouterWifi()
                                }
                                InternetConnectionPreference.ALLOW_MOBILE_DATA -> {
                                    connectToNetworkMobileData()
                                }
                            }
                        }
                    }
                } else {
                    // [MOBILE DATA: ON, WIFI: OFF]
                    if (showInternetConnectionOptions) {
                        // Let the user manually select the connection.
                        showInternetConnectionDialog()
                    } else {
                        when (SharedPref.getInternetConnectionPref()) {
                            InternetConnectionPreference.NONE -> {
                                connectToNetworkRouterWifi()
                            }
                            InternetConnectionPreference.ALLOW_MOBILE_DATA -> {
                                connectToNetworkMobileData()
                            }
                        }
                    }
                }
            } else {
                // Mobile data off: router wifi is the only option.
                if (WifiStatus.isWifiEnabled()) {
                    // [MOBILE DATA: OFF, WIFI: ON]
                    if (WifiStatus.isConnectedToRouterWifi()) {
                        Timber.d("Already connected to router wifi.")
                        checkInternetConnection()
                    } else {
                        connectToNetworkRouterWifi()
                    }
                } else {
                    // [MOBILE DATA: OFF, WIFI: OFF]
                    showInternetSelectionDialog()
                }
            }
        } else if (isRouterWifiRequired()) {
            // AP mode always goes through the router wifi path.
            connectToNetworkRouterWifi()
        } else if (isCndpWifiRequired()) {
            // Only in CNDP device mode on a screen that must use the CNDP wifi.
            connectToNetworkCndpWifi()
        } else {
            // This should not happen as every case has been considered above.
            throw RuntimeException("Invalid case")
        }
    }

    /**
     * If wifi is on, saved CNDP networks are removed first so the phone can drop the CNDP wifi and
     * fall back to mobile data. If the current SSID is still a CNDP one, the user is asked to turn
     * wifi off; otherwise the internet check runs.
     */
    private fun connectToNetworkMobileData() {
        if (WifiStatus.isMobileDataEnabled()) {
            if (WifiStatus.isWifiEnabled()) {
                // [MOBILE DATA: ON, WIFI: ON]

                // If mobile data and wifi is enabled, the phone may automatically use wifi due to higher priority.
                removeSavedCndpWifiConfiguration()
                // Pauses the calling thread for 1000 ms, so the SSID is read after the CNDP
                // networks were removed.
                Thread.sleep(1000)
                val currentSsid = WifiStatus.getCurrentWifiSsid()
                if (DeviceType.isSsidCndpDevice(currentSsid)) {
                    // Ask the user to disable wifi as the CNDP wifi is connected.
                    showDisableWifiDialog()
                } else if (DeviceType.isSsidRouterDevice(currentSsid)) {
                    // If mobile data is enabled, and router wifi is enabled and connected, the phone will automatically
                    // use wifi due to higher priority.
                    Timber.d("Already connected to router wifi. It will be used by the system even if mobile data is enabled due to wifi's higher priority.")
                    checkInternetConnection()
                } else {
                    Timber.d("No active wifi connection so mobile data will be used by the system.")
                    checkInternetConnection()
                }
            } else {
                // [MOBILE DATA: ON, WIFI: OFF]
                // Router wifi isn't enabled so mobile data will always be used.
                Timber.d("Wifi is disabled so mobile data will be used by the system.")
                checkInternetConnection()
            }
        } else {
            // [MOBILE DATA: OFF, WIFI: ANY]
            showEnableMobileDataDialog()
        }
    }

    /**
     * Location is checked before wifi. Each missing one opens its settings dialog and stops here;
     * onActivityResult does not resume this path, so the user starts it again from the icon.
     */
    private fun connectToNetworkRouterWifi() {
        Timber.d("className=$className")
        if (WifiStatus.isLocationEnabled()) {
            if (wifiManager.isWifiEnabled) {
                if (WifiStatus.isConnectedToRouterWifi()) {
                    Timber.d("Already connected to router wifi.")
                    checkInternetConnection()
                } else {
                    connectToRouterWifi()
                }
            } else {
                showEnableWifiDialog()
            }
        } else {
            showEnableLocationDialog()
        }
    }

    /**
     * Same location-then-wifi gate as the router path. From Android 10 the user is sent to the
     * wifi settings; older versions scan or use the saved SSID. When already on the CNDP wifi it
     * only logs and starts no internet check.
     */
    private fun connectToNetworkCndpWifi() {
        Timber.d("className=$className")
        if (WifiStatus.isLocationEnabled()) {
            if (wifiManager.isWifiEnabled) {
                if (WifiStatus.isConnectedToCndpWifi()) {
                    Timber.d("Already connected to CNDP wifi.")
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        connectToCNDPWifiManually()
                    } else {
                        connectToCndpWifi()
                    }
                }
            } else {
                showEnableWifiDialog()
            }
        } else {
            showEnableLocationDialog()
        }
    }

    /**
     * The loading dialog stays up until one of the listener callbacks hides it. Success only
     * reports to the user; further progress arrives as WifiService broadcasts. Failure codes map
     * to a follow-up: the six grouped codes ask the user to forget the network, not found asks to
     * turn the device on, and a scan failure shows the scan-limit message. Other codes only show
     * the toast.
     */
    private fun connectToRouterWifiProgrammatically() {
        val ssid = SharedPref.routerWifiSsid
        val password = SharedPref.routerWifiPassword
        Timber.d("className=$className, ssid=$ssid, password=***")

        showLoadingDialog()
        val message = resources.getString(R.string.connecting_wait)
        Timber.d("message=<$message>, ssid=$ssid")
        Toast.makeText(this, "$message\nSSID=${ssid}", Toast.LENGTH_SHORT).show()

        // Saved CNDP networks are dropped before connecting, so the only network being joined is
        // the router SSID.
        removeSavedCndpWifiConfiguration()

        WifiUtils.withContext(this).connectWith(ssid, password).setTimeout(WIFI_SCAN_TIMEOUT).onConnectionResult(object : ConnectionSuccessListener {
            override fun success() {
                val message = resources.getString(R.string.successfully_connected)
                Timber.d("$message=<$message>, ssid=$ssid")

                // Both callbacks post to the UI thread before touching dialogs and toasts.
                this@NetworkConnectionActivity.runOnUiThread {
                    hideLoadingDialog()
                    Toast.makeText(this@NetworkConnectionActivity, "$message\nSSID=${ssid}", Toast.LENGTH_SHORT).show()
                    Timber.d("Waiting for router wifi to have internet access at onRouterWifiInternetDetected().")
                }
            }

            override fun failed(errorCode: ConnectionErrorCode) {
                val message = resources.getString(R.string.failed_to_connect)
                Timber.d("message=<$message>, ssid=$ssid, errorCode=${errorCode}")

                this@NetworkConnectionActivity.runOnUiThread {
                    hideLoadingDialog()
                    Toast.makeText(this@NetworkConnectionActivity, "$message\nSSID=${ssid}\nerrorCode=${errorCode}", Toast.LENGTH_SHORT).show()

                    when (errorCode) {
                        ConnectionErrorCode.COULD_NOT_ENABLE_WIFI,
                        ConnectionErrorCode.TIMEOUT_OCCURRED,
                        ConnectionErrorCode.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION,
                        ConnectionErrorCode.USER_CANCELLED,
                        ConnectionErrorCode.COULD_NOT_CONNECT,
                        ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED -> {
                            // Ask the user to forget the access point wifi.
                            manuallyForgetAccessPointWifi()
                        }

                        ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING -> {
                            // No access point wifi found during scanning.
                            // Hence, ask user to turn on the access point and retry.
                            showTurnOnDeviceDialog()
                        }

                        ConnectionErrorCode.COULD_NOT_SCAN -> {
                            // Scan limit reached.
                            val msg = getString(R.string.scan_limit_reached)
                            showMessageDialog(msg)
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * The check needs both a bound service and a resumed activity. Otherwise it is only queued,
     * and onWifiServiceConnected or onResume replays it. The answer comes back as a
     * STATE_INTERNET_DETECTED or STATE_INTERNET_NOT_DETECTED broadcast.
     */
    private fun checkInternetConnection() {
        Timber.d("className=$className")
        if (null == wifiService || false == isActivityResumed) {
            isInternetCheckPending = true
        } else {
            isInternetCheckPending = false
            Timber.d("Waiting for internet to be detected at onInternetDetected().")
            // Clearing the pending flag before the call keeps onResume from starting a second
            // check.
            wifiService?.checkInternetConnection()
        }
    }

    /**
     * Each request code re-checks the state it asked the user to change. Only the
     * enable-mobile-data case continues the flow with an internet check. The other successes just
     * log, and any failure reports an incomplete setup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("className=$className, requestCode=$requestCode, resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_ENABLE_LOCATION -> {
                if (WifiStatus.isLocationEnabled()) {
                    Timber.d("Location is enabled.")
                } else {
                    onConnectionSetupIncomplete()
                }
            }

            REQUEST_CODE_ENABLE_WIFI -> {
                if (wifiManager.isWifiEnabled) {
                    Timber.d("Wi-Fi is enabled.")
                } else {
                    onConnectionSetupIncomplete()
                }
            }

            REQUEST_CODE_DISABLE_WIFI -> {
                if (wifiManager.isWifiEnabled) {
                    onConnectionSetupIncomplete()
                } else {
                    Timber.d("Wi-Fi is disabled.")
                }
            }

            REQUEST_CODE_ENABLE_MOBILE_DATA -> {
                if (WifiStatus.isMobileDataEnabled()) {
                    checkInternetConnection()
                } else {
                    onConnectionSetupIncomplete()
                }
            }

            REQUEST_CODE_DISABLE_MOBILE_DATA -> {
                if (WifiStatus.isMobileDataEnabled()) {
                    onConnectionSetupIncomplete()
                } else {
                    Timber.d("Mobile data is disabled.")
                }
            }
        }
    }

    /**
     * Below Android 10 only. A scan is skipped while one is running. When
     * shouldRequestDeviceTurnOn is set, the flag is cleared and the turn-on prompt is shown
     * instead; its OK button calls connectToNetworkCndpWifi, which comes back here and now scans.
     * A saved device SSID skips the scan entirely.
     */
    private fun connectToCndpWifi() {
        Timber.d("className=$className, isDeviceScanStarted=$isDeviceScanStarted")
        if (!isDeviceScanStarted) {
            if (SharedData.shouldRequestDeviceTurnOn) {
                SharedData.shouldRequestDeviceTurnOn = false
                showTurnOnDeviceDialog()
            }
            // Scanning for WiFi details.
            else {
                deviceList = listOf()

                // Connect directly to the CNDP WiFi if its SSID is already saved.
                if (SharedData.device.ssid.isEmpty()) {
                    // The scan result goes to getScanResults; isDeviceScanStarted stays true until
                    // cancelWifiScan runs there or from the cancel button.
                    Timber.d("Showing user that scanning is ongoing...")
                    showDialog(scanningForDeviceDialog)

                    Timber.d("Starting device scan...")
                    isDeviceScanStarted = true
                    WifiUtils.withContext(applicationContext).scanWifi { getScanResults(it) }.start()
                } else {
                    connectToCndpWifiProgrammatically(SharedData.device.ssid)
                }
            }
        }
    }

    /**
     * Programmatic joining is used only below Android 10 and when both a stored SSID and password
     * are non-empty. Example: on Android 10 or later, or with an empty stored password, the user
     * always gets the manual settings prompt.
     */
    private fun connectToRouterWifi() {
        Timber.d("className=$className")
        if (SharedPref.routerWifiSsid.isNotEmpty() && SharedPref.routerWifiPassword.isNotEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connectToRouterWifiProgrammatically()
        } else {
            connectToRouterWifiManually()
        }
    }

    /**
     * Clears the scan state first so a new scan can start from the next dialog. An empty result or
     * no CNDP SSIDs leads to the turn-on prompt; otherwise the matches fill the list dialog.
     */
    private fun getScanResults(scanResultList: List<ScanResult>) {
        Timber.d("className=$className")
        cancelWifiScan()

        if (scanResultList.isEmpty()) {
            Timber.d("scanResultList is empty.")
            showTurnOnDeviceDialog()
        } else {
            var scanResultListLog = "scanResultList\n"
            for (scanResult in scanResultList) {
                scanResultListLog += "SSID=${scanResult.SSID}, BSSID=${scanResult.BSSID}, capabilities=${scanResult.capabilities}\n"
            }
            Timber.d(scanResultListLog)

            // Keep only the CNDP devices.
            deviceList = scanResultList.filter { DeviceType.isSsidCndpDevice(it.SSID) }
            // A scan with networks but none passing isSsidCndpDevice is handled like an empty
            // scan.
            if (deviceList.isEmpty()) {
                Timber.d("No CNDP device found.")
                showTurnOnDeviceDialog()
            } else {
                var deviceListLog = "deviceList\n"
                for (scanResult in deviceList) {
                    deviceListLog += "SSID=${scanResult.SSID}, BSSID=${scanResult.BSSID}, capabilities=${scanResult.capabilities}\n"
                }
                Timber.d(deviceListLog)

                // The adapter is refreshed before the dialog opens, so taps index into the same
                // list that is shown.
                updateDiscoveredDevicesDialog()
                showDialog(discoveredDevicesDialog)
            }
        }
    }

    /**
     * Only resets the flag and hides the progress dialog; it makes no WifiUtils call.
     */
    private fun cancelWifiScan() {
        Timber.d("className=$className")
        isDeviceScanStarted = false
        scanningForDeviceDialog.dismiss()
    }

    /**
     * SSIDs that fail isSsidCndpDevice are ignored. A stored SSID makes the next connectToCndpWifi
     * connect directly without scanning.
     */
    private fun saveCndpWifiSsid(ssid: String) {
        Timber.d("className=$className")

        if (DeviceType.isSsidCndpDevice(ssid)) {
            SharedData.device.ssid = ssid
            viewModel.updateDevice(SharedData.device)
        }
    }

    /**
     * Writes the AP flag into the shared device and persists it through the view model.
     */
    protected fun saveCndpWifiApMode(apMode: Boolean) {
        Timber.d("className=$className")
        SharedData.device.apMode = apMode
        viewModel.updateDevice(SharedData.device)
    }

    /**
     * Same loading, toast and error-code handling as the router connect, but it uses the fixed
     * CNDP passphrase. On success it only reports; the CNDP connected event comes through the
     * broadcast receiver.
     */
    private fun connectToCndpWifiProgrammatically(ssid: String) {
        showLoadingDialog()
        val message = resources.getString(R.string.connecting_wait)
        Timber.d("className=$className, message=<$message>, ssid=$ssid")
        Toast.makeText(this, "$message\nSSID=${ssid}", Toast.LENGTH_SHORT).show()

        // Previously saved CNDP networks are removed so the phone does not stay on another
        // device's network.
        removeSavedCndpWifiConfiguration()

        WifiUtils.withContext(this).connectWith(ssid, CNDP_UNIVERSAL_PASSWORD).setTimeout(WIFI_SCAN_TIMEOUT).onConnectionResult(object : ConnectionSuccessListener {
            override fun success() {
                val message = resources.getString(R.string.successfully_connected)
                Timber.d("message=<$message>, ssid=$ssid")

                this@NetworkConnectionActivity.runOnUiThread {
                    hideLoadingDialog()
                    Toast.makeText(this@NetworkConnectionActivity, "$message\nSSID=${ssid}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun failed(errorCode: ConnectionErrorCode) {
                val message = resources.getString(R.string.failed_to_connect)
                Timber.d("message=<$message>, ssid=$ssid, errorCode=${errorCode}")

                this@NetworkConnectionActivity.runOnUiThread {
                    hideLoadingDialog()
                    Toast.makeText(this@NetworkConnectionActivity, "$message\nSSID=${ssid}\nerrorCode=${errorCode}", Toast.LENGTH_SHORT).show()

                    when (errorCode) {
                        ConnectionErrorCode.COULD_NOT_ENABLE_WIFI,
                        ConnectionErrorCode.TIMEOUT_OCCURRED,
                        ConnectionErrorCode.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION,
                        ConnectionErrorCode.USER_CANCELLED,
                        ConnectionErrorCode.COULD_NOT_CONNECT,
                        ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED -> {
                            // Ask the user to forget the access point wifi.
                            manuallyForgetAccessPointWifi()
                        }

                        ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING -> {
                            // No access point wifi found during scanning, so ask
                            // user to turn on the access point and retry.
                            showTurnOnDeviceDialog()
                        }

                        ConnectionErrorCode.COULD_NOT_SCAN -> {
                            // Scan limit reached.
                            val msg = getString(R.string.scan_limit_reached)
                            showMessageDialog(msg)
                        }
                    }
                }
            }
        }).start()
    }

    /**
     * From Android 10, or without stored credentials, the user joins the router from the system
     * wifi settings opened by OK.
     */
    private fun connectToRouterWifiManually() {
        val message = resources.getString(R.string.manually_connect_access_point)
        Timber.d("className=$className, message=<$message>")
        showWifiMsgDialog(message) { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
    }

    /**
     * Used from Android 10 for the CNDP wifi; OK opens the system wifi settings.
     */
    protected fun connectToCNDPWifiManually() {
        val message = resources.getString(R.string.manually_connect_cndp_wifi)
        Timber.d("className=$className, message=<$message>")
        showWifiMsgDialog(message) { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
    }

    /**
     * Shown after most connect failures; the user is sent to wifi settings to remove the network
     * before trying again.
     */
    private fun manuallyForgetAccessPointWifi() {
        val message = resources.getString(R.string.manually_forget_access_point)
        Timber.d("className=$className, message=<$message>")
        showWifiMsgDialog(message) { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
    }

    /**
     * Adds a WPA2 network suggestion for the given network.
     *
     * @param ssid SSID of the network to connect to.
     * @param password WPA2 passphrase of the network.
     */
    private fun connectWifiAndroid10(ssid: String, password: String) {
        // The suggestion is marked as needing app interaction. The result is reported by toast
        // only, and the loading dialog is hidden on both outcomes.
        val suggestion = WifiNetworkSuggestion.Builder().setSsid(ssid).setWpa2Passphrase(password).setIsAppInteractionRequired(true).build()
        val suggestionsList = ArrayList<WifiNetworkSuggestion>().apply { add(suggestion) }
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val status = wifiManager.addNetworkSuggestions(suggestionsList)

        if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
            val message = "Successfully added Wifi Network Suggestion."
            Timber.d("$message=<$message>, ssid=$ssid")
            Toast.makeText(this, "$message\nSSID=${ssid}", Toast.LENGTH_SHORT).show()
        } else {
            val message = "Failed to add Wifi Network Suggestion."
            Timber.d("message=<$message>, ssid=$ssid, status=$status")
            Toast.makeText(this, "$message\nSSID=${ssid}\nstatus=$status", Toast.LENGTH_SHORT).show()
        }

        hideLoadingDialog()
    }

    /**
     * Returns without doing anything when fine location permission is missing. Otherwise it
     * removes every configured network whose cleaned SSID passes isSsidCndpDevice, logging each
     * removal result.
     */
    private fun removeSavedCndpWifiConfiguration() {
        Timber.d("className=$className")

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        // Get the list of currently configured Wi-Fi networks.
        val wifiConfigurationList = wifiManager.configuredNetworks
        // Matches are collected first and removed in a second loop, so nothing changes the
        // configured list while it is being scanned.
        val oldWifiConfigurationList = mutableListOf<WifiConfiguration>()

        // Collect the saved CNDP device networks.
        var configuredNetworkSsidListLog = "List of Wi-Fi networks:\n"
        for (networkConfiguration in wifiConfigurationList) {
            val cleanSsidName = DeviceType.getCleanSsidName(networkConfiguration.SSID)
            configuredNetworkSsidListLog += "SSID=${cleanSsidName}\n"
            if (DeviceType.isSsidCndpDevice(cleanSsidName)) {
                oldWifiConfigurationList.add(networkConfiguration)
            }
        }
        for (oldWifiConfig in oldWifiConfigurationList) {
            val isRemoved = wifiManager.removeNetwork(oldWifiConfig.networkId)
            configuredNetworkSsidListLog += "For removal: SSID=${oldWifiConfig.SSID}, isRemoved=${isRemoved}\n"
        }
        Timber.d(configuredNetworkSsidListLog)
    }

    /**
     * Replaces wifiMsgDialog before showing, so showDialog's pending tracking applies to this
     * message.
     */
    private fun showWifiMsgDialog(message: String, onClickListener: View.OnClickListener) {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, message, firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = onClickListener)
        showDialog(wifiMsgDialog)
    }

    /**
     * findViewById returns null on layouts without the icon; the safe calls then leave that screen
     * with no icon and no tap handler.
     */
    private fun setupWifiIcon() {
        Timber.d("className=$className")

        val imgWifiConnectionState = findViewById<ImageView>(com.dratavo.kiosk.myskin.R.id.imgWifiConnectionState)
        imgWifiConnectionState?.visibility = View.VISIBLE

        imgWifiConnectionState?.setOnClickListener {
            // Every tap reruns the full network selection.
            this@NetworkConnectionActivity.connectToNetwork()
        }
    }

    /**
     * Uses the same layout id and safe call as setupWifiIcon, so screens without the icon skip the
     * refresh.
     */
    protected fun updateWifiIcon() {
        Timber.d("className=$className, isCndpDeviceMode=${SharedData.isCndpDeviceMode}, isCndpWifiActivity=${this.isCndpWifiActivity}, mustUseCndpWifi=${mustUseCndpWifi}")

        val imgWifiConnectionState = findViewById<ImageView>(com.dratavo.kiosk.myskin.R.id.imgWifiConnectionState)

        imgWifiConnectionState?.setImageBitmap(BitmapFactory.decodeResource(resources, getWifiIcon().getIcon(isConnected(), isMainActivity)))
    }

    /**
     * OK opens the location settings with a request code; onActivityResult checks whether location
     * was turned on.
     */
    private fun showEnableLocationDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(R.string.enable_location), firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = {
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_ENABLE_LOCATION)
        })
        showDialog(wifiMsgDialog)
    }

    /**
     * The result comes back to onActivityResult as REQUEST_CODE_ENABLE_WIFI.
     */
    private fun showEnableWifiDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(
            this, getString(R.string.enable_wifi), firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = {
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_ENABLE_WIFI)
            }
        )
        showDialog(wifiMsgDialog)
    }

    /**
     * Used when a CNDP SSID is still joined while mobile data is wanted; onActivityResult reports
     * failure if wifi is still on.
     */
    private fun showDisableWifiDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(
            this, getString(R.string.disable_wifi), firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = {
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_DISABLE_WIFI)
            }
        )
        showDialog(wifiMsgDialog)
    }

    /**
     * Opens the wireless settings; if mobile data is on when the user returns, onActivityResult
     * starts the internet check.
     */
    private fun showEnableMobileDataDialog() {
        Timber.d("className=$className")
        wifiMsgDialog =
            MessageDialog(this, getString(R.string.enable_mobile_data), firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = {
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_CODE_ENABLE_MOBILE_DATA)
            })
        showDialog(wifiMsgDialog)
    }

    /**
     * Mirror of the enable dialog; success is only logged.
     */
    private fun showDisableMobileDataDialog() {
        Timber.d("className=$className")
        wifiMsgDialog =
            MessageDialog(this, getString(R.string.disable_mobile_data), firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = {
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_CODE_DISABLE_MOBILE_DATA)
            })
        showDialog(wifiMsgDialog)
    }

    /**
     * Used when both mobile data and wifi are off. The buttons only open the matching enable
     * dialog and do not connect. It also clears showInternetConnectionOptions.
     */
    private fun showInternetSelectionDialog() {
        Timber.d("className=$className")
        SharedData.showInternetConnectionOptions = false
        wifiMsgDialog = InternetConnectionDialog(
            this, mobileDataButtonOnClickListener = {
                showEnableMobileDataDialog()
            }, wifiButtonOnClickListener = {
                showEnableWifiDialog()
            }, cancelButtonOnClickListener = {
                onConnectionSetupIncomplete()
            })
        showDialog(wifiMsgDialog)
    }

    /**
     * Used when mobile data is on and no router wifi is joined. Unlike the selection dialog, its
     * buttons start the mobile-data or router-wifi path directly.
     */
    private fun showInternetConnectionDialog() {
        Timber.d("className=$className")
        SharedData.showInternetConnectionOptions = false
        wifiMsgDialog = InternetConnectionDialog(
            this, mobileDataButtonOnClickListener = {
                connectToNetworkMobileData()
            }, wifiButtonOnClickListener = {
                connectToNetworkRouterWifi()
            }, cancelButtonOnClickListener = {
                onConnectionSetupIncomplete()
            })
        showDialog(wifiMsgDialog)
    }

    /**
     * Shows the progress while scanning for the CNDP devices.
     */
    private fun setupScanningForDeviceDialog() {
        // Non-cancelable, so it closes only through its cancel button or when getScanResults calls
        // cancelWifiScan.
        Timber.d("className=$className")
        scanningForDeviceDialog = Dialog(this)
        scanningForDeviceDialog.setContentView(R.layout.scanning_for_device_dialog)
        scanningForDeviceDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        scanningForDeviceDialog.setCancelable(false)

        val imgDevice = scanningForDeviceDialog.findViewById<ImageView>(R.id.imgDevice)
        imgDevice.setImageResource(R.drawable.scan_cndp)
        val btnCancel = scanningForDeviceDialog.findViewById<Button>(com.dratavo.kiosk.myskin.R.id.btnCancel)

        // Use a Lottie animation.
        val lottieAnimationView = scanningForDeviceDialog.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        // Plays an animation asset from the app's assets in a loop for the whole scan.
        lottieAnimationView.setAnimation("bluetooth_connect.json")
        lottieAnimationView.playAnimation()

        btnCancel.setOnClickListener {
            Timber.d("Canceling device scan (on user request)...")
            cancelWifiScan()
        }
    }

    /**
     * Shows the list of all discovered devices during scanning.
     */
    private fun setupDiscoveredDevicesDialog() {
        // Built once in onInit and refreshed for each scan through updateDiscoveredDevicesDialog.
        Timber.d("className=$className")
        discoveredDevicesDialog = Dialog(this)
        discoveredDevicesDialog.setContentView(R.layout.discovered_devices_dialog)
        discoveredDevicesDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnCancel = discoveredDevicesDialog.findViewById<Button>(com.dratavo.kiosk.myskin.R.id.btnCancel)
        btnCancel.setOnClickListener { discoveredDevicesDialog.dismiss() }

        // This line of code is needed to update the deviceList at updateDiscoveredDevicesDialog().
        val adapter = DiscoveredCndpListAdapter(this)
        // At setup deviceList is still empty; later scans replace the adapter data through
        // updateDiscoveredDevicesDialog.
        adapter.setDataSetList(deviceList)
        val listView = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView)
        listView.adapter = adapter

        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val scanResult: ScanResult = deviceList[position]
            // Saving first means a later connect attempt uses this SSID directly, even if the
            // connect started here fails.
            saveCndpWifiSsid(scanResult.SSID)
            connectToCndpWifiProgrammatically(scanResult.SSID)
            discoveredDevicesDialog.dismiss()
        }
    }

    /**
     * Looks up the adapter from the list view and gives it the current deviceList.
     */
    private fun updateDiscoveredDevicesDialog() {
        Timber.d("className=$className")
        val listView = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView)
        (listView.adapter as DiscoveredCndpListAdapter).setDataSetList(deviceList)
    }

    /**
     * OK reruns the CNDP path with its location and wifi checks, so a device turned on in the
     * meantime can be scanned or joined.
     */
    private fun showTurnOnDeviceDialog() {
        Timber.d("className=$className")
        wifiMsgDialog =
            MessageDialog(this, getString(R.string.turn_on_cndp_device), firstButtonText = getString(R.string.ok), secondButtonText = getString(R.string.cancel), firstButtonOnClickListener = {
                connectToNetworkCndpWifi()
            })
        showDialog(wifiMsgDialog)
    }

    /**
     * Gives the lateinit slot an empty dialog so dismiss in onResume, onDestroy or
     * onInternetDetected works before any real message is shown.
     */
    private fun setupMessageDialog() {
        wifiMsgDialog = MessageDialog(this, "")
    }

    /**
     * Lets subclasses show their own message through the shared slot, so it is deferred and
     * restored like the others.
     */
    protected fun showMessageDialog(msgDialog: MessageDialog) {
        wifiMsgDialog = msgDialog
        showDialog(wifiMsgDialog)
    }

    /**
     * While finishing or paused, only wifiMsgDialog is remembered for onResume; any other dialog
     * is dropped. A successful show of wifiMsgDialog clears its pending flag.
     */
    override fun showDialog(dialog: Dialog) {
        Timber.d("className=$className, isFinishing=$isFinishing, isActivityResumed=${isActivityResumed}")
        if (isFinishing || false == isActivityResumed) {
            if (dialog == wifiMsgDialog) {
                isWifiMsgDialogPending = true
                Timber.d("Postpone showing of wifiMsgDialog.")
            }
        } else {
            dialog.show()

            if (isWifiMsgDialogPending) {
                if (dialog == wifiMsgDialog) {
                    isWifiMsgDialogPending = false
                    Timber.d("Showing pending wifiMsgDialog.")
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in onInit, unbinds only if the bind succeeded, and
     * closes all three dialogs before the window goes away.
     */
    override fun onDestroy() {
        Timber.d("className=$className, isWifiServiceBound=$isWifiServiceBound, wifiService=$wifiService")
        unregisterReceiver(broadcastReceiver)
        if (isWifiServiceBound) {
            unbindService(wifiServiceConnection)
            wifiService = null
        }

        scanningForDeviceDialog.dismiss()
        discoveredDevicesDialog.dismiss()
        wifiMsgDialog.dismiss()

        super.onDestroy()
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // WiFi service connection.

    private val wifiServiceConnection: ServiceConnection = object : ServiceConnection {
        /**
         * Called when a connection to the Service has been established.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to the service's LocalBinder; the hook then runs a queued
            // internet check.
            wifiService = (service as WifiService.LocalBinder).getService()
            Timber.d("className=$className, wifiService=$wifiService")
            onWifiServiceConnected()
        }

        /**
         * Called when a connection to the Service has been lost.  This typically happens when the
         * process hosting the service has crashed or been killed.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("className=$className, wifiService=null")
            // Later internet checks are queued again until a new binding arrives.
            wifiService = null
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////
    // WiFi manager broadcast receiver.

    /**
     * Handle events from WiFi service.
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A null intent or action becomes an empty string, which matches no branch. Only the
        // network-state and disconnect events refresh the icon; the others only forward to their
        // hook.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: ""
            Timber.d("className=$className, action=$action")

            when (action) {
                WifiManager.NETWORK_STATE_CHANGED_ACTION, "STATE_WIFI_DISCONNECTED" -> {
                    onNetworkStateChanged()
                    updateWifiIcon()
                }

                "STATE_WIFI_ENABLED" -> {
                    onWifiEnabled()
                }

                "STATE_WIFI_DISABLED" -> {
                    onWifiDisabled()
                }

                "STATE_CNDP_WIFI_CONNECTED" -> {
                    onCndpWifiConnected()
                }

                "STATE_ROUTER_WIFI_CONNECTED" -> {
                    onRouterWifiConnected()
                }

                "STATE_INTERNET_DETECTED" -> {
                    onInternetDetected()
                }

                "STATE_INTERNET_NOT_DETECTED" -> {
                    onInternetNotDetected()
                }
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
}
