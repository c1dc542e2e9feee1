/*
 * Collects a serial number for a CMA device, stores the device through DeviceViewModel, then moves
 * on to DeviceSetupActivity. The serial number can be prefilled from a QR code string passed in
 * the intent. onInit parses the extra, wires the buttons and fills the layout. A non-empty serial
 * opens a confirmation dialog, and confirming stores the device and shows a success animation.
 * Closing that animation opens the next screen. The BLE callbacks inherited from
 * BleConnectionActivity go to the main activity, after a success dialog when a connection is made.
 * The device field is replaced by the QR parse and then gets its serial and type overwritten just
 * before insertion.
 */
package com.dratavo.code.device.setup

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.dratavo.code.R
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedData
import com.google.android.material.textfield.TextInputLayout
import timber.log.Timber
import java.util.Locale

class CmaDeviceActivationActivity : BleConnectionActivity() {

    private lateinit var viewModel: DeviceViewModel
    /**
     * Default record, kept only when the intent carries no extras at all.
     */
    private var device = DeviceTable()

    override fun onInit() {
        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_activation)

        /** ViewModel instance binding */
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        // extractIntentExtras must run before setupLayoutData, which reads device.serialNumber to
        // prefill the field; in the other order the default record's serial would be shown.
        extractIntentExtras()
        setupButtonListeners()
        setupLayoutData()
    }

    private fun extractIntentExtras() {
        intent.extras?.apply {
            // A missing key gives an empty string, which is still handed to fromQRCodeString.
            val qrCodeString = getString("EXTRA_QR_CODE_STRING", "")
            device = DeviceTable.fromQRCodeString(qrCodeString)
        }
    }

    private fun setupButtonListeners() {
        findViewById<Button>(R.id.btnCancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Only emptiness is checked, so a text of spaces passes.
            if (findViewById<EditText>(R.id.txtSerialNumber).text.isNotEmpty()) {
                showInitializationDialog()
            } else {
                Toast.makeText(this, R.string.enter_serial_number, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupLayoutData() {
        // Hides the optic number field and the device type radio group, leaving only the serial
        // number field.
        findViewById<TextInputLayout>(R.id.layoutOpticNumber).visibility = View.GONE
        findViewById<EditText>(R.id.txtSerialNumber).setText(device.serialNumber)
        findViewById<RadioGroup>(R.id.radioGroupDeviceType).visibility = View.GONE
    }

    /**
     * Show initialization dialog.
     * @see showActivationSuccessDialog
     */
    private fun showInitializationDialog() {
        MessageDialog(this,
            getString(R.string.device_activation_msg),
            getString(R.string.device_activation),
            "",
            getString(R.string.ok),
            getString(R.string.cancel),
            "",
            {
                processDeviceActivation()
            },
            {
                // Cancel closes the whole activity, not just the dialog.
                finish()
            }).show()
    }

    private fun processDeviceActivation() {
        Timber.d(" ")
        showLoadingDialog()

        // The typed value wins over the one from the QR code, and it is uppercased, so "ab12"
        // becomes "AB12".
        val serialNumber = findViewById<EditText>(R.id.txtSerialNumber).text.toString().uppercase(Locale.getDefault())
        device.serialNumber = serialNumber
        // The type is set to CMA whatever the QR parse produced.
        device.deviceType = DeviceType.CMA
        viewModel.insertDevice(device)

        hideLoadingDialog()
        showActivationSuccessDialog()
    }

    private fun showActivationSuccessDialog() {
        Timber.d(" ")

        SharedData.shouldRequestDeviceTurnOn = true

        val dialog = LottieDialog(
            this,
            getString(R.string.activation_successful),
            true
        )
        // Navigation waits for the success dialog to be dismissed, and finish() takes this screen
        // off the back stack.
        dialog.setOnDismissListener {
            val intent = Intent(this, DeviceSetupActivity::class.java)
            startActivity(intent)
            finish()
        }
        dialog.show()
    }

    /**
     * When the inherited BLE scan finishes, this goes straight to the main activity.
     */
    override fun onBleScanCompleted() {
        Timber.d(" ")
        startMainActivity()
    }

    override fun onBleConnected() {
        Timber.d(" ")
        showConnectionSuccessDialog()
    }

    private fun showConnectionSuccessDialog() {
        Timber.d(" ")
        val dialog = LottieDialog(
            this,
            getString(R.string.successfully_connected),
            true
        )
        dialog.setOnDismissListener {
            dialog.dismiss()
            startMainActivity()
        }
        dialog.show()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_activation_activity
    }
}
