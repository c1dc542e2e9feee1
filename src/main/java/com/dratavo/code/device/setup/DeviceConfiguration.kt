/*
 * Runs two handset setup flows on the SDK's JHandsetConfiguration singleton: registering an optic
 * number by clearing any old system file and starting a file download, and switching an already
 * registered handset to AP mode using the router SSID and password stored in SharedPref. Both
 * flows return asynchronously through the SDK listener methods below. `currentConnectionMode` is
 * set at the start of each flow and decides which DeviceConfigurationCallback method receives each
 * SDK response. Only one callback is held at a time, so a new setup call replaces the previous
 * caller.
 */
package com.dratavo.code.device.setup

import android.content.Context
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.SsidSecurity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.skin.http.JHandsetModeListener
import com.dratavo.ti.sdk.android.JHandsetConfigListener
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import timber.log.Timber

object DeviceConfiguration : JHandsetConfigListener, JHandsetModeListener {

    /**
     * Each flow has its own success/error pair; the error methods receive either an SDK response
     * code or one of the constants below.
     */
    interface DeviceConfigurationCallback {
        fun onSetupHandsetSuccess()
        fun onSetupHandsetError(errorCode: Int)
        fun onSetupHandsetApModeSuccess()
        fun onSetupHandsetApModeError(errorCode: Int)
    }

    // Error codes passed to onSetupHandsetApModeError().
    const val OPTIC_NUMBER_SWITCH_FAILED            = 10001
    /**
     * These values are raised locally and synchronously by setupHandsetApMode; SDK codes from
     * onResponseError arrive through the same onSetupHandsetApModeError method.
     */
    const val DEVICE_NOT_ACTIVATED                   = 10002

    private enum class ConnectionMode {
        DEVICE_MODE, AP_MODE
    }

    /**
     * Application context, so this object, which lives for the whole process, does not hold an
     * activity through it.
     */
    private val context = DratavoApplication.appContext()
    private val mJHandsetConfiguration = JHandsetConfiguration.getInstance()

    private var callback: DeviceConfigurationCallback? = null
    /**
     * Routing key for the shared SDK callbacks; it must be set before the SDK call that will
     * trigger them.
     */
    private var currentConnectionMode: ConnectionMode = ConnectionMode.DEVICE_MODE

    /**
     * Runs once, on first access to the object, so the SDK has its context before any other call
     * below.
     */
    init {
        mJHandsetConfiguration.setContext(context)
    }

    /**
     * Completion is reported later in onResponseCompleted (success) or onResponseError (failure),
     * not by the return of this method.
     */
    fun setupHandset(deviceConfigCallback: DeviceConfigurationCallback, opticNumber: String) {
        Timber.d("opticNumber=$opticNumber")
        callback = deviceConfigCallback
        currentConnectionMode = ConnectionMode.DEVICE_MODE

        // If a system file already exists for this optic number, clear it before downloading anew.
        if (mJHandsetConfiguration.isExistSystemFile(opticNumber)) {
            // Clearing first means a registered number is always downloaded again instead of
            // reusing the existing file.
            mJHandsetConfiguration.clearSystemFile(opticNumber)
        }

        Timber.d("Registering optic number.")
        // The config callback is attached before the download starts, so a response that arrives
        // quickly is still routed to this object.
        mJHandsetConfiguration
            .setConfigCallback(this)
            .enterOpticNumber(opticNumber)
            .startCWFileDownLoader()

        Timber.d("Waiting for calibration files download to complete at onResponseCompleted().")
    }

    /**
     * Precondition: the optic number in SharedData already has a system file, meaning setupHandset
     * succeeded earlier. Failures at this stage call the error method synchronously, before this
     * method returns; the switch result itself arrives later in onResponseSuccessfully or
     * onResponseError.
     */
    fun setupHandsetApMode(deviceConfigCallback: DeviceConfigurationCallback) {
        Timber.d("opticNumber=${SharedData.device.opticNumber}, routerWifiSsid=${SharedPref.routerWifiSsid}, routerWifiPassword=***")
        callback = deviceConfigCallback
        currentConnectionMode = ConnectionMode.AP_MODE

        // The optic number must already be registered before switching to AP mode.
        if (mJHandsetConfiguration.isExistSystemFile(SharedData.device.opticNumber)) {
            Timber.d("Optic number is already registered.")
            // Returns synchronously; only if the number becomes active is the router switch
            // attempted.
            val isOpticNumberSwitched = mJHandsetConfiguration.startSwitchOpticNumber(SharedData.device.opticNumber)
            if (isOpticNumberSwitched) {
                Timber.d("Optic number successfully switched as active.")
                // The mode listener is attached before the switch starts, so its result reaches
                // onResponseSuccessfully.
                mJHandsetConfiguration.setModeCallback(this)
                mJHandsetConfiguration.startSwitchConnectionWithHandset(SharedPref.routerWifiSsid, SharedPref.routerWifiPassword, SsidSecurity.WAP_WAP2.cloudId
                )
                Timber.d("Waiting for AP Mode switch to complete at onResponseSuccessfully().")
            } else {
                Timber.d("Failed to switch optic number as active.")
                callback!!.onSetupHandsetApModeError(OPTIC_NUMBER_SWITCH_FAILED)
            }
        } else {
            Timber.d("Should not happen! User should have had the device registered.")
            callback!!.onSetupHandsetApModeError(DEVICE_NOT_ACTIVATED)
        }
    }

    override fun onPreRequest() {
        Timber.d(" ")
    }

    override fun onCancelRequest() {
        Timber.d(" ")
    }

    /**
     * Completion of the device-mode download; in AP mode this callback throws instead of notifying
     * anyone.
     */
    override fun onResponseCompleted() {
        Timber.d("mode=%s", mJHandsetConfiguration.getCurrentMode(context).name)
        when(currentConnectionMode) {
            ConnectionMode.DEVICE_MODE -> {
                callback!!.onSetupHandsetSuccess()
            }
            ConnectionMode.AP_MODE -> {
                throw RuntimeException("Invalid case")
            }
            else -> {}
        }
    }

    /**
     * Errors from either flow come here and are forwarded to the error method that matches the
     * current mode.
     */
    override fun onResponseError(code: Int) {
        Timber.d("code=$code")
        when(currentConnectionMode) {
            ConnectionMode.DEVICE_MODE -> {
                callback!!.onSetupHandsetError(code)
            }
            ConnectionMode.AP_MODE -> {
                callback!!.onSetupHandsetApModeError(code)
            }
            else -> {}
        }
    }

    /**
     * AP-mode success; the caller is notified first, and the AP details are only logged
     * afterwards.
     */
    override fun onResponseSuccessfully() {
        Timber.d("mode=%s", mJHandsetConfiguration.getCurrentMode(context).name)
        when(currentConnectionMode) {
            ConnectionMode.DEVICE_MODE -> {
                throw RuntimeException("Invalid case")
            }
            ConnectionMode.AP_MODE -> {
                callback!!.onSetupHandsetApModeSuccess()
                printApInfo()
            }
            else -> {}
        }
    }

    /**
     * getAPInfo can return null, in which case only a failure line is logged; the password is
     * never read from the map.
     */
    private fun printApInfo() {
        val apInfo = mJHandsetConfiguration.getAPInfo()
        if (apInfo != null) {
            val ssid = apInfo["SSID"]
            val security = apInfo["SECURITY"]
            Timber.d("ssid=$ssid, password=***, security=$security")
        } else {
            Timber.d("Failed to get apInfo.")
        }
    }

    /**
     * The three methods below pass straight through to the SDK and do not touch `callback` or
     * `currentConnectionMode`.
     */
    fun changeDeviceMode(): Boolean {
        Timber.d(" ")
        return mJHandsetConfiguration.changeDeviceMode()
    }

    fun changeApMode(): Boolean {
        Timber.d(" ")
        return mJHandsetConfiguration.changeAPMode()
    }

    fun clearSystemFile(opticNumber: String) {
        Timber.d(" ")
        mJHandsetConfiguration.clearSystemFile(opticNumber)
    }
}
