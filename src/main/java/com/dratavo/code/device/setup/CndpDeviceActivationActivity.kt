/*
 * Activates a CND or CDP device by its optic number, which can be prefilled from a QR code intent
 * extra. The user picks the type with radio buttons. Submitting first makes sure there is network
 * access; isSubmitPending carries the request across the wait until onInternetDetected fires.
 * After confirmation, DeviceConfiguration.setupHandset runs with this activity as its callback. On
 * success the optic number is registered through the login SDK, except in debug mode. Then the
 * device is stored and a success dialog leads to DeviceConnectionActivity. The login API is
 * initialized in onInit, before any submit can reach checkProductRegistration.
 */
package com.dratavo.code.device.setup

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.dratavo.code.R
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
import timber.log.Timber
import java.util.Locale

class CndpDeviceActivationActivity : NetworkConnectionActivity(), DeviceConfiguration.DeviceConfigurationCallback {

    private lateinit var viewModel: DeviceViewModel
    /**
     * Starts as CND, but a parsed QR string replaces the whole object, type included.
     */
    private var device = DeviceTable(type = DeviceType.CND.id)

    private lateinit var dratavoLogin: DratavoLoginAPI

    /**
     * Set while a submit is waiting for the network; onInternetDetected uses it to tell whether to
     * continue.
     */
    private var isSubmitPending = false

    override fun onInit() {
        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_activation)

        /** ViewModel instance binding */
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        dratavoLogin = DratavoLoginAPI.getInstance()
        // Must run before checkProductRegistration, which calls onRequestProductEnter on this
        // instance.
        dratavoLogin.initialize(applicationContext, 51, UserType.COUNSELOR, ServerType.EUROPE)

        extractIntentExtras()
        setupButtonListeners()
        setupLayoutData()
    }

    private fun extractIntentExtras() {
        intent.extras?.apply {
            val qrCodeString = getString("EXTRA_QR_CODE_STRING", "")
            device = DeviceTable.fromQRCodeString(qrCodeString)
        }
    }

    private fun setupButtonListeners() {
        findViewById<Button>(R.id.btnCancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            if (findViewById<EditText>(R.id.txtOpticNumber).text.isNotEmpty()) {
                preprocessSubmit()
            } else {
                Toast.makeText(this, R.string.enter_optic_number, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun preprocessSubmit() {
        Timber.d(" ")
        // Set before branching; when the device is already connected, processSubmit clears it
        // again at once.
        isSubmitPending = true
        if (isConnected()) {
            processSubmit()
        } else {
            connectToNetwork()
        }
    }

    override fun onInternetDetected() {
        super.onInternetDetected()
        Timber.d(" ")
        // Internet detected with no pending submit does nothing here.
        if (isSubmitPending) {
            processSubmit()
        }
    }

    private fun processSubmit() {
        Timber.d(" ")
        // Cleared so that a later connectivity event does not reopen the confirmation dialog.
        isSubmitPending = false
        showInitializationDialog()
    }

    private fun setupLayoutData() {
        findViewById<TextInputLayout>(R.id.layoutSerialNumber).visibility = View.GONE
        findViewById<EditText>(R.id.txtOpticNumber).setText(device.opticNumber)
        findViewById<RadioButton>(R.id.btnCnd).isChecked = device.deviceType == DeviceType.CND
        // Any type other than CND checks the CDP button, so exactly one of the two ends up
        // checked.
        findViewById<RadioButton>(R.id.btnCdp).isChecked = device.deviceType != DeviceType.CND
    }

    /**
     * Public with a single View parameter, the signature Android calls for a handler named in a
     * layout onClick attribute.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked

            // Check which radio button was clicked
            when (view.id) {
                // An unchecked click changes nothing, so device.deviceType keeps its previous
                // value.
                com.dratavo.kiosk.myskin.R.id.btnCdp ->
                    if (checked) {
                        device.deviceType = DeviceType.CDP
                    }
                com.dratavo.kiosk.myskin.R.id.btnCnd ->
                    if (checked) {
                        device.deviceType = DeviceType.CND
                    }
            }
        }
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
                          finish()
                      }).show()
    }

    private fun processDeviceActivation() {
        Timber.d(" ")
        showLoadingDialog()

        // The loading dialog stays up until DeviceConfiguration answers through one of the
        // onSetupHandset callbacks below.
        DeviceConfiguration.setupHandset(this, findViewById<EditText>(R.id.txtOpticNumber).text.toString().uppercase(Locale.getDefault()))
    }

    private fun showActivationSuccessDialog() {
        Timber.d(" ")

        SharedData.shouldRequestDeviceTurnOn = true

        val dialog = LottieDialog(
                this,
                getString(R.string.activation_successful),
                true
        )
        dialog.setOnDismissListener {
            val intent = Intent(this, DeviceConnectionActivity::class.java)
            startActivity(intent)
            finish()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode=$requestCode, data=$data")
        when(requestCode) {
            // Request codes other than REQUEST_CODE_DEVICE_CONNECTION are ignored.
            REQUEST_CODE_DEVICE_CONNECTION -> startMainActivity()
        }
    }

    override fun onSetupHandsetSuccess() {
        Timber.d(" ")
        hideLoadingDialog()

        // The field is read again, uppercased and then trimmed, so " ab1 " becomes "AB1" before it
        // is stored and registered.
        device.opticNumber = findViewById<EditText>(R.id.txtOpticNumber).text.toString().uppercase(Locale.getDefault()).trim()
        // Debug mode skips server registration and stores the device locally right away.
        if (!SharedPref.debugMode) {
            checkProductRegistration()
        } else {
            viewModel.insertDevice(device)

            showActivationSuccessDialog()
        }
    }

    private fun checkProductRegistration() {
        Timber.d(" ")

        // UI work in these callbacks is posted with runOnUiThread, so it runs on the main thread
        // whichever thread the SDK calls from.
        dratavoLogin.onRequestProductEnter(object : ResponseCallback<Any> {
            override fun onDidStart() {
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")

                // The result's string form must be a JSON object, or the constructor throws before
                // the device is stored; the license id is only logged.
                val jsonObj = JSONObject(result.toString())
                val jsonLicense = jsonObj.optJSONObject("license")
                Timber.d("licenseId=${jsonLicense?.optInt("id")}")

                // Reached only on a successful registration, so a rejected optic number is never
                // saved.
                viewModel.insertDevice(device)

                runOnUiThread {
                    showActivationSuccessDialog()
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                // Failure goes through the same path as an error: the loading dialog is hidden and
                // an error dialog shows the result.
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeLottieDialog(result)
                }
            }
        }, device.opticNumber)
    }

    override fun onSetupHandsetError(errorCode: Int) {
        Timber.d(" ")
        hideLoadingDialog()
        // Every error code leads to the same generic activation-failed message.
        showErrorDialog(resources.getString(R.string.activation_failed))
    }

    /**
     * The access-point callbacks are part of DeviceConfigurationCallback and do nothing in this
     * flow.
     */
    override fun onSetupHandsetApModeSuccess() {
    }

    override fun onSetupHandsetApModeError(errorCode: Int) {
    }

    companion object {
        private const val REQUEST_CODE_DEVICE_CONNECTION = 1001
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_activation_activity
    }
}
