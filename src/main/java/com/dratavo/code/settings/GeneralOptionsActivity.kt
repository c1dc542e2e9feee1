/*
 * Settings screen on which only the Wi-Fi frequency can be changed; the sleep-mode and analysis
 * spinners are fixed to item 1 and disabled. Save shows a loading dialog and sends the selected
 * spinner position to the shared JHandsetConfiguration. The result comes back through the listener
 * callbacks that onInit registers. On success the frequency is stored in SharedPref, the device's
 * ssid is rewritten for the new band and saved through DeviceViewModel, and a dialog leads to the
 * main activity. Known error codes show a message.
 */
package com.dratavo.code.settings

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.skin.http.JHandsetModeListener
import com.dratavo.sdk.skin.http.JHandsetSwitchWifiListener
import com.dratavo.ti.sdk.android.JHandsetConfiguration

import kotlinx.android.synthetic.main.general_options_activity.*

class GeneralOptionsActivity : NetworkConnectionActivity(),
    JHandsetModeListener, JHandsetSwitchWifiListener {

    // Shared instance: onInit binds it to this activity, so its callbacks arrive here only after
    // onInit has run.
    private val mJHandsetConfiguration = JHandsetConfiguration.getInstance()
    private lateinit var viewModel: DeviceViewModel

    init {
        // Set at construction, so it is already in place when the base class's onInit runs.
        isCndpWifiActivity = true
    }

    override fun onNetworkStateChanged() {
        setMustUseCndpWifi()
    }

    override fun onInit() {
        super.onInit()

        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.general_settings)

        // Registering the callbacks before setOnClickListeners ensures that no Save request is
        // sent before they are in place.
        mJHandsetConfiguration.setContext(this).setModeCallback(this)
            .setWifiFrequencyCallback(this)

        // Must be set before onResponseSuccessfullySwitchFrequency, which saves the device through
        // it.
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        setOnClickListeners()
        setupLayout()

    }

    private fun setupLayout() {
        spinnerSleepMode.setSelection(1)
        spinnerSleepModeTimer.setSelection(1)
        spinner_full_face_analysis.setSelection(1)

        spinnerSleepMode.isEnabled = false
        spinnerSleepModeTimer.isEnabled = false
        spinner_full_face_analysis.isEnabled = false

        // post runs the selection after the current UI pass, and the stored frequency is used
        // directly as the spinner position.
        spinner_wifi_frequency.post { spinner_wifi_frequency.setSelection(SharedPref.wifiFrequency) }
    }

    private fun setOnClickListeners() {
        val btnSave: Button = findViewById(R.id.btn_save)
        btnSave.setOnClickListener {
            showLoadingDialog(true)
            // The spinner position is sent as the frequency, and the success callback treats 0 as
            // 2.4 GHz and any other value as 5 GHz.
            mJHandsetConfiguration.startSwitchWiFiFrequencyWithHandset(spinner_wifi_frequency.selectedItemPosition)
        }
    }

    // Codes other than the two listed only hide the loading dialog, with no message.
    override fun onResponseError(code: Int) {
        hideLoadingDialog()

        when (code) {
            51000 -> {
                val errorMsg = getString(R.string.error_message_content_51000)
                showErrorDialog(errorMsg)
            }
            51100 -> {
                val errorMsg = getString(R.string.error_message_content_51100)
                showErrorDialog(errorMsg)
            }
        }
    }

    // Mode responses need no action on this screen.
    override fun onResponseSuccessfully() {}

    override fun onResponseSuccessfullySwitchFrequency(frequency: Int) {

        // Stored first, so reopening the screen restores the spinner to the new value.
        SharedPref.wifiFrequency = frequency
        spinner_wifi_frequency.post { spinner_wifi_frequency.setSelection(frequency) }
        hideLoadingDialog()

        val ssid = SharedData.device.ssid
        // Frequency 0 converts the ssid with to24GWifiFrequency and anything else with
        // to5GWifiFrequency; the shared device is changed in place.
        SharedData.device.ssid =
            if (frequency == 0) DeviceType.to24GWifiFrequency(ssid) else DeviceType.to5GWifiFrequency(
                ssid
            )
        viewModel.updateDevice(SharedData.device)

        val message = getString(R.string.data_save_success)
        val button1Text = getString(R.string.ok)
        val buttonOneListener = View.OnClickListener {
            startMainActivity()
        }

        // Only the first button has text and a listener, so OK is the single way to leave the
        // dialog, and it goes to the main activity.
        LottieDialog(this, message, true, "", "", button1Text, "", "", buttonOneListener, null, null).show()

    }

    // 90001 and 92005 share the generic message; unlisted codes only hide the loading dialog.
    override fun onResponseErrorSwitchFrequency(code: Int) {
        hideLoadingDialog()
        when (code) {
            90001 -> {
                val errorMsg = getString(R.string.error_generic)
                showErrorDialog(errorMsg)
            }
            90009 -> {
                val errorMsg = getString(R.string.error_message_content_90009)
                showErrorDialog(errorMsg)
            }
            92001 -> {
                val errorMsg = getString(R.string.error_message_content_92001)
                showErrorDialog(errorMsg)
            }
            92002 -> {
                val errorMsg = getString(R.string.error_message_content_92002)
                showErrorDialog(errorMsg)
            }
            92005 -> {
                val errorMsg = getString(R.string.error_generic)
                showErrorDialog(errorMsg)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Makes sure no loading dialog outlives the activity if it is destroyed while a request is
        // still pending.
        hideLoadingDialog()
    }

    override fun onGetContentViewResource() = R.layout.general_options_activity
}
