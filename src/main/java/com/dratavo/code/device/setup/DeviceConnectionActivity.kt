/*
 * Screen where the user chooses or types the router Wi-Fi SSID and password and then starts the
 * handset's switch to AP mode. On init it runs one Wi-Fi scan and keeps only SSIDs that DeviceType
 * accepts as router devices. It then shows either a spinner of those SSIDs or a manual SSID field,
 * pre-filled from any credentials saved in SharedPref. Pressing OK while connected validates the
 * input and saves it to SharedPref. It then calls DeviceConfiguration.setupHandsetApMode, which
 * reads those saved values back, so saving must happen first. The AP-mode result callbacks close
 * the loading dialog, and after a success an internet connection opens the main activity.
 */
package com.dratavo.code.device.setup

import android.net.wifi.ScanResult
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.isVisible
import com.dratavo.code.R
import com.dratavo.code.dialog.DeviceConnectionMessageDialog
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedPref
import com.google.android.material.textfield.TextInputLayout
import com.thanosfisherman.wifiutils.WifiUtils
import timber.log.Timber

class DeviceConnectionActivity : NetworkConnectionActivity(), DeviceConfiguration.DeviceConfigurationCallback {

    /**
     * Keeps overlapping scans from starting; it is reset in cancelWifiScan once results arrive.
     */
    private var isWifiScanStarted = false
    /**
     * The SSID sent on OK: set by spinner selection, by the manual-entry branch of setupSpinner,
     * or from the manual field when that field is visible.
     */
    var routerSSID : String = ""
    private var wifiList = emptyList<ScanResult>()
    /**
     * Becomes true only after AP setup succeeds; it gates the move to the main activity in
     * onInternetDetected.
     */
    private var isApModeInProcess = false

    /**
     * Runs at construction, so the flag already holds its value before any lifecycle callback
     * runs.
     */
    init {
        isCndpWifiActivity = true
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_connection_activity
    }

    override fun onInit() {
        super.onInit()
        findViewById<TextView>(R.id.txtTitle).text=getString(R.string.device_connection)
        // Hide home icon on Device connection screen
        findViewById<ImageView>(R.id.imgHome).visibility = View.GONE

        scanRouterWifi()

        setupButtonListeners()
    }

    override fun onNetworkStateChanged() {
        Timber.d(" ")
        setMustUseCndpWifi()
    }

    /**
     * The loading dialog stays up until getScanWifiResults receives the scan results and hides it.
     */
    private fun scanRouterWifi() {
        if (!isWifiScanStarted) {
            wifiList = emptyList()
            isWifiScanStarted = true
            showLoadingDialog(true)
            WifiUtils
                .withContext(this)
                .scanWifi(::getScanWifiResults)
                .start()
        }
    }

    /**
     * Chooses among three layouts. With saved credentials, the saved SSID is looked up in the
     * list: if it is found at index 2, the spinner shows with item 2 selected and the saved
     * password filled in; if it is missing, the manual field is filled instead. With no saved
     * credentials, an empty list shows the manual field and a non-empty list shows the spinner.
     */
    private fun setupSpinner(wifiList: ArrayList<String>) {
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, wifiList.toMutableList())
        findViewById<AppCompatSpinner>(R.id.spinnerApInformation).adapter = arrayAdapter

        // Both saved values must be non-empty; a saved SSID with an empty password is handled like
        // having nothing saved.
        if((SharedPref.routerWifiSsid.isNotEmpty()) && (SharedPref.routerWifiPassword.isNotEmpty())) {
            // Some AP information exists.

            val routerWifiIndex = getSelectedPosition(wifiList)
            // indexOf gives -1 when the saved SSID was not found by this scan.
            if (routerWifiIndex >= 0) {
                // Show spinner for any SSID discovered by wifi router scan.
                findViewById<AppCompatSpinner>(R.id.spinnerApInformation).visibility = View.VISIBLE
                findViewById<TextInputLayout>(R.id.layoutSSID).visibility = View.GONE
                // The selection fires onItemSelected, which copies this SSID into routerSSID.
                findViewById<AppCompatSpinner>(R.id.spinnerApInformation).setSelection(routerWifiIndex)
                findViewById<EditText>(R.id.txtApPassword).setText(SharedPref.routerWifiPassword)
            } else {
                // no Router Wifi found in spinner list, so show manual ssid entry
                findViewById<AppCompatSpinner>(R.id.spinnerApInformation).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.layoutSSID).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etManualEnterSSID).setText(SharedPref.routerWifiSsid)
                findViewById<EditText>(R.id.txtApPassword).setText(SharedPref.routerWifiPassword)

                // Since user has manually entered SSID without relying on the list picked from router wifi scan, we must use it
                routerSSID = findViewById<EditText>(R.id.etManualEnterSSID).text.toString()
            }
        } else if (wifiList.isEmpty()) {
            // No saved AP information and no router wifi found, so just show manual SSID entry
            findViewById<AppCompatSpinner>(R.id.spinnerApInformation).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.layoutSSID).visibility = View.VISIBLE
        } else {
            // Nothing set, but discovered some router wifi, so show wifi entry in spinner
            findViewById<AppCompatSpinner>(R.id.spinnerApInformation).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.layoutSSID).visibility = View.GONE
        }

        // A spinner with items reports its initial selection as well, so routerSSID holds an item
        // from the list even if the user never opens it.
        findViewById<AppCompatSpinner>(R.id.spinnerApInformation).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    val item = parent!!.getItemAtPosition(position).toString()

                    routerSSID = item
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    private fun setupButtonListeners() {
        Timber.d(" ")

        findViewById<ImageView>(R.id.imgConnectedDevice).setOnClickListener {
            connectToNetwork()
        }


        findViewById<Button>(R.id.btn_dialog_notice_ok).setOnClickListener {

            // When not connected, the tap skips validation and only calls connectToNetwork.
            if (isConnected())  {

                // The SSID is required only when the manual field is shown; a password is always
                // required.
                if (findViewById<EditText>(R.id.etManualEnterSSID).text.toString().isEmpty() && findViewById<TextInputLayout>(R.id.layoutSSID).isVisible) {
                    findViewById<EditText>(R.id.etManualEnterSSID).error = resources.getString(R.string.enter_router_ssid)
                    return@setOnClickListener
                }

                if (findViewById<EditText>(R.id.txtApPassword).text.toString().isEmpty()) {
                    findViewById<EditText>(R.id.txtApPassword).error = resources.getString(R.string.invalid_password)
                    return@setOnClickListener
                }

                // When the manual field is visible, it overrides whatever the spinner last stored
                // in routerSSID.
                if (findViewById<TextInputLayout>(R.id.layoutSSID).isVisible) {
                    routerSSID = findViewById<EditText>(R.id.etManualEnterSSID).text.toString()
                }

                // Saved before the AP switch starts because DeviceConfiguration reads the SSID and
                // password from SharedPref, not from this screen.
                SharedPref.routerWifiSsid = routerSSID
                SharedPref.routerWifiPassword = findViewById<EditText>(R.id.txtApPassword).text.toString()
                Timber.d("save_routerWifiSsid = ${SharedPref.routerWifiSsid}")
                Timber.d("save_routerWifiPassword = ***")

                setupHandsetApMode()
                return@setOnClickListener
            }

            connectToNetwork()

        }

    }

    /**
     * The dialog is shown before the call because an error can be reported synchronously and hide
     * it straight away.
     */
    private fun setupHandsetApMode() {
        showLoadingDialog()
        DeviceConfiguration.setupHandsetApMode(this)
        Timber.d("Waiting for AP Mode switch to complete at onSetupHandsetApModeSuccess().")
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()
    }

    /**
     * Exact, case-sensitive match; when the SSID appears more than once, the first position is
     * used.
     */
    private fun getSelectedPosition(wifiList: ArrayList<String>): Int {
        val routerWifiSsid = SharedPref.routerWifiSsid
        return wifiList.indexOf(routerWifiSsid)
    }

    /**
     * Hides the loading dialog and clears the scan flag, then logs the results and keeps only
     * router SSIDs. An empty scan result still reaches setupSpinner, with an empty list.
     */
    private fun getScanWifiResults(scanResultList: List<ScanResult>) {
        hideLoadingDialog()
        cancelWifiScan()

        var deviceList = emptyList<ScanResult>()
        if (scanResultList.isEmpty()) {
            Timber.d("scanResultList is empty.")
        } else {
            var msg = "scanResultList\n"
            for (wifi in scanResultList) {
                msg += "SSID=${wifi.SSID}, BSSID=${wifi.BSSID}, capabilities=${wifi.capabilities}\n"
            }
            Timber.d(msg)

            deviceList = scanResultList.filter { DeviceType.isSsidRouterDevice(it.SSID) }
            if (deviceList.isEmpty()) {
                Timber.d("No Wifi router found.")
            } else {
                msg = "deviceList\n"
                for (wifi in deviceList) {
                    msg += "SSID=${wifi.SSID}, BSSID=${wifi.BSSID}, capabilities=${wifi.capabilities}\n"
                }
                Timber.d(msg)
            }
        }
        setupSpinner(getListOfWifiRouters(deviceList))
    }

    /**
     * Copies SSIDs in scan order without removing duplicates, so one network seen through several
     * BSSIDs appears several times.
     */
    private fun getListOfWifiRouters(deviceList: List<ScanResult>): ArrayList<String> {
        val wifiRouterList = ArrayList<String>()

        var i = 0
        while (i < deviceList.size) {
            wifiRouterList.add(deviceList[i].SSID)
            i++
        }
        return wifiRouterList
    }

    private fun cancelWifiScan() {
        isWifiScanStarted = false
    }

    /**
     * The first button only closes the dialog, leaving the user here to enter router details; the
     * second goes straight to the main activity.
     */
    override fun onCndpWifiConnected() {
        super.onCndpWifiConnected()

        DeviceConnectionMessageDialog(
            this@DeviceConnectionActivity,
            getString(R.string.device_connection_successful),
            firstButtonText = getString(R.string.proceed_to_access_point),
            secondButtonText = getString(R.string.i_want_to_use_device_mode),
            firstButtonOnClickListener = { /* No actions. */ },
            secondButtonOnClickListener = { startMainActivity() }
        ).show()
    }

    /**
     * Before AP setup succeeds, detecting internet does nothing here beyond the base behaviour.
     */
    override fun onInternetDetected() {
        super.onInternetDetected()
        if (isApModeInProcess) {
            startMainActivity()
        }
    }

    override fun onSetupHandsetSuccess() {
        // Only AP mode results are handled in this activity.
    }

    override fun onSetupHandsetError(errorCode: Int) {
        // Only AP mode results are handled in this activity.
    }

    /**
     * Records AP mode as saved and sets isApModeInProcess. The dialog's button then calls
     * connectToNetwork, and once internet is detected, onInternetDetected opens the main activity.
     */
    override fun onSetupHandsetApModeSuccess() {
        Timber.d(" ")
        val context = this@DeviceConnectionActivity
        Toast.makeText(context, getString(R.string.successfully_connected) + "\nSSID=" + SharedPref.routerWifiSsid + "\n" , Toast.LENGTH_SHORT).show()
        saveCndpWifiApMode(true)
        hideLoadingDialog()

        isApModeInProcess = true
        LottieDialog(context,
            getString(R.string.access_point_setup_successful),
            isSuccess = true,
            firstButtonText = getString(R.string.home),
            firstButtonOnClickListener = { connectToNetwork() }
        ).show()

    }

    /**
     * errorCode is either an SDK response code or one of the DeviceConfiguration constants (10001,
     * 10002).
     */
    override fun onSetupHandsetApModeError(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
        hideLoadingDialog()
        Toast.makeText(this@DeviceConnectionActivity, getString(R.string.failed_to_connect) + "\nerrorCode=$errorCode" + "\nSSID=" + SharedPref.routerWifiSsid + "\n" , Toast.LENGTH_SHORT).show()
    }

}
