/*
 * Shows the selected device's details and drives three actions: starting handset access-point
 * setup with router credentials, leaving access-point mode, and removing the device. onInit fills
 * the layout from SharedData and SharedPref and wires the buttons. Access-point setup is
 * asynchronous: setupHandsetApMode shows a loading dialog, and DeviceConfiguration reports back
 * through onSetupHandsetApModeSuccess or onSetupHandsetApModeError. Two flags carry state into
 * later network callbacks. connectToDeviceProcess makes onCndpWifiConnected show a follow-up
 * dialog, and isApModeInProcess makes onInternetDetected open the main activity.
 */
package com.dratavo.code.device.setup

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.DeviceConnectionMessageDialog
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.google.android.material.textfield.TextInputLayout

import timber.log.Timber

class DeviceSetupActivity : NetworkConnectionActivity(), DeviceConfiguration.DeviceConfigurationCallback {

    private lateinit var viewModel: DeviceViewModel

    /**
     * Set only by the access-point exit confirmation and never reset in this class, so every later
     * onCndpWifiConnected on this screen shows the success dialog.
     */
    private var connectToDeviceProcess: Boolean = false
    /**
     * Becomes true only after a successful access-point setup, arming onInternetDetected to leave
     * this screen.
     */
    private var isApModeInProcess: Boolean = false

    init {
        // Runs at construction, so the inherited flag is already set before any lifecycle callback
        // of the base activity.
        isCndpWifiActivity = true
    }

    override fun onInit() {
        super.onInit()

        this.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_setup)

        // Assigned before the listeners are wired because the click handlers reach this lateinit
        // field through clearRouterDetails and disconnectDevice.
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        setupButtonListeners()
        setupLayoutData()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_setup_activity
    }

    override fun onSetupHandsetSuccess() {

    }

    override fun onSetupHandsetError(errorCode: Int) {

    }

    private fun setupButtonListeners() {
        this.findViewById<Button>(R.id.btnDeviceConnection).setOnClickListener {
            startActivity(Intent(this, DeviceConnectionActivity::class.java))
        }

        this.findViewById<Button>(R.id.btnDisconnect).setOnClickListener {
            // With the device in access-point mode, the button exits that mode after a hard-reset
            // confirmation. The Next action clears the stored router credentials, records
            // access-point mode as off, forces the device Wi-Fi and reconnects.
            if (SharedData.device.apMode) {
                DeviceConnectionMessageDialog(
                        this,
                        getString(R.string.hard_reset_device),
                        "",
                        "",
                        getString(R.string.next),
                        "",
                        getString(R.string.cancel),
                        { _ ->
                            connectToDeviceProcess = true
                            clearRouterDetails()

                            saveCndpWifiApMode(false)
                            setMustUseCndpWifi()
                            connectToNetwork()
                        },
                        null,
                        null,
                        true
                ).show()
            } else {
                // Outside access-point mode, credentials are collected only while connected;
                // otherwise the button just triggers a reconnect.
                if (isConnected()) {
                    // An empty SSID or password shows an error on that field and returns early, so
                    // nothing is saved and setup does not start.
                    if (this.findViewById<EditText>(R.id.etWifiSSID).text.toString().isEmpty()) {
                        this.findViewById<EditText>(R.id.etWifiSSID).error = this.resources.getString(R.string.enter_router_ssid)
                        return@setOnClickListener
                    }

                    if (this.findViewById<EditText>(R.id.etWifiPassword).text.toString().isEmpty()) {
                        this.findViewById<EditText>(R.id.etWifiPassword).error = this.resources.getString(R.string.invalid_password)
                        return@setOnClickListener
                    }

                    // The credentials are persisted before setup starts, so both result callbacks
                    // can show SharedPref.routerWifiSsid in their toasts. Only the SSID value is
                    // logged; the password line logs a fixed text.
                    SharedPref.routerWifiSsid = this.findViewById<EditText>(R.id.etWifiSSID).text.toString()
                    SharedPref.routerWifiPassword = this.findViewById<EditText>(R.id.etWifiPassword).text.toString()
                    Timber.d("save_routerWifiSsid = ${SharedPref.routerWifiSsid}")
                    Timber.d("save_routerWifiPassword saved")

                    setupHandsetApMode()
                } else {
                    connectToNetwork()
                }
            }
        }

        // Removal clears the device, reconnects, and shows a dialog whose dismissal finishes this
        // activity.
        this.findViewById<Button>(R.id.btnRemoveDevice).setOnClickListener {
            disconnectDevice()
            connectToNetwork()
            showDisconnectionSuccessDialog()
        }

        this.findViewById<Button>(R.id.btnRemoveDeviceConnected).setOnClickListener {
            // Same steps as btnRemoveDevice, but in access-point mode they run only after the user
            // accepts the hard-reset message.
            if (SharedData.device.apMode) {
                showMessageDialog(
                        getString(R.string.hard_reset_device),
                        { _ ->
                            disconnectDevice()
                            connectToNetwork()
                            showDisconnectionSuccessDialog()
                        })
            } else {
                disconnectDevice()
                connectToNetwork()
                showDisconnectionSuccessDialog()
            }
        }
    }

    /**
     * Wipes the saved and displayed router credentials and marks the screen as not connected.
     */
    private fun clearRouterDetails() {
        // clear router SSID & Password
        SharedPref.routerWifiSsid = ""
        SharedPref.routerWifiPassword = ""
        this.findViewById<EditText>(R.id.etWifiSSID).setText("")
        this.findViewById<EditText>(R.id.etWifiPassword).setText("")
        this.findViewById<TextView>(R.id.tvConnectionStatus).text = getString(R.string.not_connected_to_device)

        // switch the device SSID back to its 2.4GHz form
        if (SharedPref.wifiFrequency == 1) {
            val ssid24G = DeviceType.to24GWifiFrequency(SharedData.device.ssid)
            SharedData.device.ssid = ssid24G
            viewModel.updateDevice(SharedData.device)

            SharedPref.wifiFrequency = 0
            this.findViewById<TextView>(R.id.tvSSIDNumberVal).text = ssid24G
        }
    }

    private fun setupHandsetApMode() {
        // The loading dialog stays up until one of the two access-point result callbacks hides it.
        showLoadingDialog()
        DeviceConfiguration.setupHandsetApMode(this)
        Timber.d("Waiting for AP Mode switch to complete at onSetupHandsetApModeSuccess().")
    }

    private fun setupLayoutData() {
        Timber.d("current appMode=${SharedData.appMode}")
        this.findViewById<EditText>(R.id.txtSerialNumber).setText(SharedData.device.deviceId)

        // In access-point mode the button is red and offers leaving that mode. Otherwise it is
        // enabled only while the current Wi-Fi SSID passes isSsidCndpDevice, and the status text
        // follows the same check.
        if (SharedData.device.apMode) {
            this.findViewById<TextView>(R.id.tvConnectionStatus).text = getString(R.string.connected_to_ap)
            this.findViewById<Button>(R.id.btnDisconnect).background = ContextCompat.getDrawable(this, R.drawable.rounded_red_button)
            this.findViewById<Button>(R.id.btnDisconnect).text = getString(R.string.disconnect_from_ap_mode)
        } else {
            this.findViewById<Button>(R.id.btnDisconnect).background = ContextCompat.getDrawable(this, R.drawable.rounded_button_selector)
            this.findViewById<Button>(R.id.btnDisconnect).text = getString(R.string.connect_to_access_point)
            this.findViewById<Button>(R.id.btnDisconnect).isEnabled = DeviceType.isSsidCndpDevice(WifiStatus.getCurrentWifiSsid())
            this.findViewById<TextView>(R.id.tvConnectionStatus).text = if (DeviceType.isSsidCndpDevice(WifiStatus.getCurrentWifiSsid())) getString(R.string.connected_to_device) else getString(R.string.not_connected_to_device)
        }

        // CMA hides the connection button, optic number and SSID fields, and overwrites the
        // deviceId shown earlier with serialNumber. It hides the BLE ID field when bleId is empty.
        // CNDP shows the optic number and device SSID and refills the router fields from
        // SharedPref. Other modes keep only the common setup above.
        when (SharedData.appMode) {
            AppMode.CMA -> {
                this.findViewById<Button>(R.id.btnDeviceConnection).visibility = View.GONE
                this.findViewById<TextInputLayout>(R.id.layoutOpticNumber).visibility = View.GONE
                this.findViewById<EditText>(R.id.txtSerialNumber).setText(SharedData.device.serialNumber)
                this.findViewById<EditText>(R.id.txtBleId).setText(SharedData.device.bleId)

                if (SharedData.device.bleId.isEmpty()) {
                    this.findViewById<TextInputLayout>(R.id.layoutBleId).visibility = View.GONE
                }

                this.findViewById<TextInputLayout>(R.id.layoutSsid).visibility = View.GONE
            }
            AppMode.CNDP -> {
                this.findViewById<Button>(R.id.btnDeviceConnection).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tvOpticNumberVal).text = SharedData.device.opticNumber
                this.findViewById<EditText>(R.id.txtSerialNumber).setText(SharedData.device.serialNumber)
                this.findViewById<TextView>(R.id.tvSSIDNumberVal).text = SharedData.device.ssid
                this.findViewById<EditText>(R.id.etWifiSSID).setText(SharedPref.routerWifiSsid)
                this.findViewById<EditText>(R.id.etWifiPassword).setText(SharedPref.routerWifiPassword)
            }
            else -> {

            }
        }
    }

    /**
     * Only in CNDP mode is the handset system file stored under the device's opticNumber removed,
     * and only if it exists. The selection is cleared in every mode.
     */
    private fun disconnectDevice() {
        if (SharedData.appMode.isCndp())  {
            val handsetConfiguration = JHandsetConfiguration.getInstance()
            handsetConfiguration.setContext(this)
            if (handsetConfiguration.isExistSystemFile(SharedData.device.opticNumber)) {
                handsetConfiguration.clearSystemFile(SharedData.device.opticNumber)
            }
        }

        viewModel.clearDeviceSelection()
    }

    override fun onCndpWifiConnected() {
        super.onCndpWifiConnected()

        // Resets the button to its connect form and enables it regardless of the state shown
        // before.
        this.findViewById<Button>(R.id.btnDisconnect).background = ContextCompat.getDrawable(this, R.drawable.rounded_button_selector)
        this.findViewById<Button>(R.id.btnDisconnect).text = getString(R.string.connect_to_access_point)
        this.findViewById<TextView>(R.id.tvConnectionStatus).text = getString(R.string.connected_to_device)
        this.findViewById<Button>(R.id.btnDisconnect).isEnabled = true

        // Only a reconnect started from the access-point exit confirmation leads to this dialog.
        // Its device-mode listener opens the main activity.
        if (connectToDeviceProcess) {
            DeviceConnectionMessageDialog(
                    this,
                    getString(R.string.device_connection_successful),
                    "",
                    "",
                    getString(R.string.proceed_to_access_point),
                    getString(R.string.i_want_to_use_device_mode),
                    "",
                    { _ -> },
                    { _ -> startMainActivity() }
            ).show()
        }
    }

    private fun showDisconnectionSuccessDialog() {
        // Any dismissal of this dialog finishes the activity, so every removal path ends by
        // leaving the screen.
        val dialog = LottieDialog(this, getString(R.string.successfully_disconnected), true)
        dialog.setOnDismissListener {
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    override fun onSetupHandsetApModeSuccess() {
        Timber.d(" ")

        Toast.makeText(this,
                getString(R.string.successfully_connected) + "\n" +
                        "SSID=${SharedPref.routerWifiSsid}" + "\n", Toast.LENGTH_SHORT).show()

        // Records access-point mode as on before the loading dialog is hidden and the flag is
        // armed. The Home button then calls connectToNetwork, and the next onInternetDetected
        // opens the main activity.
        saveCndpWifiApMode(true)
        hideLoadingDialog()
        isApModeInProcess = true

        LottieDialog(this,
                getString(R.string.access_point_setup_successful),
                isSuccess = true,
                firstButtonText = getString(R.string.home),
                firstButtonOnClickListener = { _ -> connectToNetwork()}).show()
    }

    /**
     * On failure only the loading dialog and a toast with the error code and SSID are shown. The
     * flags and saved credentials stay as they are, so the user can press the button again.
     */
    override fun onSetupHandsetApModeError(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
        hideLoadingDialog()

        val errorMsg = getString(R.string.failed_to_connect)
        Toast.makeText(this, errorMsg + "\n" +
                "errorCode=$errorCode" + "\n" +
                "SSID=${SharedPref.routerWifiSsid}" + "\n", Toast.LENGTH_SHORT).show()
    }

    override fun onNetworkStateChanged() {

    }

    override fun onInternetDetected() {
        super.onInternetDetected()

        // Internet detection opens the main activity only after a successful access-point setup;
        // otherwise only the base handling runs.
        if (isApModeInProcess) {
            startMainActivity()
        }
    }
}
