/*
 * Serves as the common base for the app's screens. onCreate registers a receiver for cloud result
 * broadcasts, applies the saved language, inflates the subclass layout, sets up the shared header,
 * builds the loading and message dialogs and initializes the login, CRM and batch SDK clients,
 * then hands over to the subclass through onInit. Subclasses supply the layout through
 * onGetContentViewResource and react to cloud results by overriding the onCloud hooks, which the
 * receiver calls on the main thread. The remaining helpers give every screen the same navigation,
 * dialog and error-message behavior, and requestToken fetches a cloud access token over a
 * synchronous Retrofit call.
 */
package com.dratavo.code.customui

import android.os.Build
import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.admin.AdminLoginActivity
import com.dratavo.code.cmaanalysis.CmaActivity
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.CloudService
import com.dratavo.code.utils.ErrorCode
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.utils.Util
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.DratavoBatchAPI
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import java.io.IOException
import java.util.HashMap
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    /**
     * True only between onResume and onPause, so subclasses can check it before updating the UI
     * from callbacks.
     */
    protected var isActivityResumed: Boolean = false
    /**
     * Read only once, in setupHeaderIconsVisibility during onCreate, so a subclass must set it
     * before calling super.onCreate. When it is true, the home icon is made invisible but keeps
     * its space in the header.
     */
    protected var isDialogStyleActivity: Boolean = false
    /**
     * Also read only during onCreate. Together with CMA mode, it decides whether the BLE
     * connection icon stays visible.
     */
    protected var isCndpWifiActivity: Boolean = false

    /**
     * Created once in onCreate and reused for every show. Calling showLoadingDialog or
     * hideLoadingDialog before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: Dialog
    /**
     * Replaced by each showMessageDialog call, so onDestroy dismisses only the most recently
     * created message dialog.
     */
    protected lateinit var messageDialog: Dialog

    protected var forceLockedOrientation = true

    /**
     * areAllPermissionsGranted checks these in order. It is a var, so a subclass can supply its
     * own set.
     */
    protected var permissionList = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)

    /**
     * Sub class override
     */
    protected abstract fun onGetContentViewResource(): Int

    /**
     * Sub class override
     */
    protected abstract fun onInit()



    /**
     * The success and failure analysis actions both go to the same onCloudAnalysisComplete hook,
     * while the FFA actions pass their outcome as a Boolean.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or action becomes an empty string, which matches no branch, so missing
            // or unknown actions do nothing beyond the log line.
            val action = intent?.action ?: ""
            Timber.d("action=$action")
            when(action) {
                "CLOUD_ANALYSIS_SUCCESS" -> {
                    onCloudAnalysisComplete()
                }
                "CLOUD_ANALYSIS_FAILED" -> {
                    onCloudAnalysisComplete()
                }
                "CLOUD_SENSITIVITY_COMPLETED" -> {
                    onCloudSensitivityComplete()
                }
                "CLOUD_FFA_SUCCESS" -> {
                    onCloudFFAComplete(true)
                }
                "CLOUD_FFA_FAILED" -> {
                    onCloudFFAComplete(false)
                }
            }
        }
    }

    /**
     * For Service connection
     */
    protected lateinit var dratavoLoginApi: DratavoLoginAPI
    protected lateinit var dratavoCrmApi: DratavoCRMAPI
    protected lateinit var dratavoBatchApi: DratavoBatchAPI

    /**
     * The steps run in order for a reason. The language is set before setContentView. The header
     * setup needs the inflated layout to find its views. onInit runs last, so subclasses find the
     * dialogs and SDK clients ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val filter = IntentFilter()
        filter.addAction("CLOUD_ANALYSIS_SUCCESS")
        filter.addAction("CLOUD_ANALYSIS_FAILED")
        filter.addAction("CLOUD_FFA_SUCCESS")
        filter.addAction("CLOUD_FFA_FAILED")
        filter.addAction("CLOUD_SENSITIVITY_COMPLETED")
        // Registered in onCreate and unregistered in onDestroy, so subclasses get cloud callbacks
        // even while paused; a subclass that skips super.onDestroy() leaks the receiver.
        // From Android 13 a receiver registered at runtime must say whether it is exported; the app's own
        // broadcasts reach it either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, filter)
        }

        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)

        setContentView(onGetContentViewResource())

        setupHeaderBackground()
        setupHeaderIconsVisibility()
        setupHeaderIconsListener()

        setupLoadingDialog()
        setupMessageDialog()

        setupDratavoLoginAPI()

        onInit()
    }

    /**
     * To get portrait or landscape setting
     */
    private val screenOrientation: Int
        get() {
            // Compares the default display's width and height in pixels; equal sides count as
            // landscape. For example, 1080x1920 gives portrait and 1920x1200 gives landscape.
            val display = windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            return if (point.x < point.y) {
                Configuration.ORIENTATION_PORTRAIT
            } else {
                Configuration.ORIENTATION_LANDSCAPE
            }
        }

    protected fun isPortrait() = screenOrientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * Returns false at the first permission that is not granted and true only if every entry is
     * granted; an empty list returns true.
     */
    protected fun areAllPermissionsGranted(): Boolean {
        Timber.d(" ")
        for (permit in permissionList) {
            if (ActivityCompat.checkSelfPermission(this, permit) == PackageManager.PERMISSION_GRANTED) {
            }
            else {
                return false
            }
        }
        return true
    }

    private fun setupHeaderBackground() {
        // The safe call skips layouts without a header view; every header lookup below treats
        // missing views the same way.
        findViewById<ConstraintLayout>(com.dratavo.kiosk.myskin.R.id.header)?.run {
            setBackgroundColor(ContextCompat.getColor(this@BaseActivity, R.color.layoutHeaderBackground))
        }
    }

    private fun setupHeaderIconsVisibility() {
        val imgHome: ImageView? = findViewById(com.dratavo.kiosk.myskin.R.id.imgHome)

        val imgWifiConnectionState: ImageView? = findViewById(com.dratavo.kiosk.myskin.R.id.imgWifiConnectionState)
        val imgBleConnectionState: ImageView? = findViewById(com.dratavo.kiosk.myskin.R.id.imgBleConnectionState)
        val txtBatteryLevel: TextView? = findViewById(com.dratavo.kiosk.myskin.R.id.txtBatteryLevel)

        // The battery text stays empty until updateDeviceBatteryLevel supplies a value, and the
        // Wi-Fi icon is hidden here whatever the mode.
        txtBatteryLevel?.text = ""
        imgWifiConnectionState?.visibility = View.GONE

        if (isDialogStyleActivity) {
            imgHome?.visibility = View.INVISIBLE
        }

        // The BLE icon stays only when the app is in CMA mode and the activity sets
        // isCndpWifiActivity. For example, CMA mode with the flag false, or CNDP mode with the
        // flag true, both hide it.
        if (!SharedData.appMode.isCma() || !isCndpWifiActivity) {
            imgBleConnectionState?.visibility = View.GONE
        }
    }

    private fun setupHeaderIconsListener() {
        val btnBack: ImageView? = findViewById(com.dratavo.kiosk.myskin.R.id.btnBack)
        btnBack?.apply {
            setSafeOnClickListener {
                //Back to previous Activity
                onBackPressed()
            }
        }

        val imgHome: ImageView? = findViewById(com.dratavo.kiosk.myskin.R.id.imgHome)
        imgHome?.apply {
            setSafeOnClickListener {
                //Back to Application Home Activity
                startMainActivity()
            }
        }
    }

    /**
     * CLEAR_TASK combined with NEW_TASK empties the current task, so MainActivity becomes its only
     * activity and back from there leaves the app.
     */
    protected fun startMainActivity() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    protected fun startAnalysisActivity() {
        // Camera availability is checked first; the app mode is consulted only when no camera is
        // available.
        if (Util.isCameraAvailable(applicationContext)) {
            if (SharedPref.showFfaGuideline) {
                startActivity(Intent(this, com.dratavo.code.ffaanalysis.FfaActivity::class.java))
            } else {
                startActivity(Intent(this, com.dratavo.code.ffaanalysis.CameraActivity::class.java))
            }
        } else {
            when (SharedData.appMode) {
                // In FREE mode without a camera, nothing is started and the request is only
                // logged.
                AppMode.FREE -> {
                    Timber.d("FFA can't be launched when there is no front camera.")
                }
                AppMode.CMA -> {
                    CmaActivity.initialize()
                    startActivity(Intent(this, CmaActivity::class.java))
                }
                AppMode.CNDP -> {
                    startActivity(Intent(this, com.dratavo.code.cndpanalysis.CameraActivity::class.java))
                }
                else -> {
                    // Nothing to do...
                }
            }
        }
    }

    /**
     * Clears the task the same way as startMainActivity. The transition override follows finish,
     * so the admin login fades in.
     */
    protected fun openAdminLoginActivity() {
        val intent = Intent(applicationContext, AdminLoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }

    private fun setupLoadingDialog() {
        // Built with this activity as its context, a transparent window background and no
        // cancelling. showLoadingDialog then sets cancelability on each call.
        loadingDialog = Dialog(this)
        val loadingView: View = layoutInflater.inflate(R.layout.loading_dialog, null)
        loadingDialog.setContentView(loadingView)
        loadingDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        loadingDialog.setCancelable(false)
    }

    private fun setupMessageDialog() {
        messageDialog = MessageDialog(this, "")
    }

    /**
     * Zero clears the text instead of showing 0%. For example, 51 shows "51%" in batteryHigh,
     * while 50 shows "50%" in batteryLow.
     */
    protected fun updateDeviceBatteryLevel(batteryLevel: Int) {
        Timber.d("batteryLevel=$batteryLevel")
        val txtBatteryLevel: TextView? = findViewById(com.dratavo.kiosk.myskin.R.id.txtBatteryLevel)

        if (batteryLevel == 0) {
            txtBatteryLevel?.text = ""
        } else {
            txtBatteryLevel?.text = String.format("%d%%", batteryLevel)
            if (batteryLevel > 50) {
                txtBatteryLevel?.setTextColor(ContextCompat.getColor(this, R.color.batteryHigh))
            } else {
                txtBatteryLevel?.setTextColor(ContextCompat.getColor(this, R.color.batteryLow))
            }
        }
    }

    /**
     * The flag controls both back-button and outside-touch cancelling and is reapplied on every
     * call, so a cancelable show does not carry over to the next default call.
     */
    fun showLoadingDialog(setCancelable: Boolean = false) {
        Timber.d("isFinishing=$isFinishing")
        // Nothing is shown once the activity is finishing; the other show methods use the same
        // guard.
        if (!isFinishing) {
            loadingDialog.setCancelable(setCancelable)
            loadingDialog.setCanceledOnTouchOutside(setCancelable)
            loadingDialog.show()
        }
    }

    fun hideLoadingDialog() {
        Timber.d("isShowing=${loadingDialog.isShowing}")
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    protected fun showMessageDialog(message: String, onClickListener: View.OnClickListener? = null) {
        // A new dialog is built for each message rather than reusing the old one; the optional
        // listener is attached to the first button.
        messageDialog = MessageDialog(this, message, firstButtonOnClickListener = onClickListener)
        showDialog(messageDialog)
    }

    protected fun showSuccessDialog(message: String) {
        val dlg = LottieDialog(this, message, true)
        if (!isFinishing) {
            dlg.show()
        }
    }

    protected fun showErrorDialog(message: String) {
        val dlg = LottieDialog(this, message, false)
        if (!isFinishing) {
            dlg.show()
        }
    }

    /**
     * The message defaults to the error_code string plus the raw value and is replaced only when
     * the value parses to an int that ErrorCode maps to something other than NONE.
     */
    protected fun showErrorCodeDialog(errorCode: Any?, onClickListener: View.OnClickListener? = null) {
        var message = "${getString(R.string.error_code)}: $errorCode"
        try {
            "$errorCode".let {
                // String templating turns null into "null", and non-numeric text makes toInt throw
                // NumberFormatException, which is caught below. For example, "E12" keeps the
                // message "<error_code>: E12".
                val errCode = ErrorCode.fromId(it.toInt())
                if (errCode != ErrorCode.NONE) {
                    message = getString(errCode.stringId)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        showMessageDialog(message, onClickListener)
    }

    /**
     * Resolves the message exactly as showErrorCodeDialog does, but shows it in the error variant
     * of LottieDialog.
     */
    protected fun showErrorCodeLottieDialog(errorCode: Any?, onClickListener: View.OnClickListener? = null) {
        var message = "${getString(R.string.error_code)}: $errorCode"
        try {
            "$errorCode".let {
                val errCode = ErrorCode.fromId(it.toInt())
                if (errCode != ErrorCode.NONE) {
                    message = getString(errCode.stringId)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        showErrorDialog(message)
    }

    /**
     * Open, so subclasses can change how dialogs are presented; the base version only checks that
     * the activity is not finishing.
     */
    open fun showDialog(dialog: Dialog) {
        Timber.d(" ")
        if (!isFinishing) {
            dialog.show()
        }
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()

        isActivityResumed = true

        // Landscape is requested again on every resume, whatever orientation was requested
        // earlier.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false

        // The loading dialog is closed on pause, so a subclass that still needs it after returning
        // must show it again.
        hideLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver)

        messageDialog.dismiss()

        hideLoadingDialog()
    }

    /**
     * The receiver calls this for both the success and the failure analysis broadcast, so an
     * override cannot tell which one arrived.
     */
    open fun onCloudAnalysisComplete() {
        // sub-class override
    }

    open fun onCloudSensitivityComplete() {
        // sub-class override
    }

    open fun onCloudFFAComplete(success: Boolean) {
        // sub-class override
    }

    /**
     * The login API must be initialized first, because the CRM and batch clients are created with
     * its accountID. All three use the Europe server, and this runs on every onCreate.
     */
    fun setupDratavoLoginAPI() {
        /**
         * Initialize the login API
         */
        dratavoLoginApi = DratavoLoginAPI.getInstance()
        dratavoLoginApi.initialize(
            applicationContext,
            51, // App ID
            UserType.COUNSELOR,
            ServerType.EUROPE
        )

        /**
         * Initialize the CRM API
         */
        dratavoCrmApi = DratavoCRMAPI.getInstance()
        dratavoCrmApi.initialize(
            applicationContext,
            dratavoLoginApi.accountID,
            ServerType.EUROPE
        )

        /**
         * Initialize the batch API
         */
        dratavoBatchApi = DratavoBatchAPI.getInstance()
        dratavoBatchApi.initialize(applicationContext, dratavoLoginApi.accountID, ServerType.EUROPE)
    }

    /**
     * Posts the id, password and app id to the token service and returns the access token from the
     * JSON reply. call.execute is synchronous, so the calling thread waits for the network reply.
     */
    fun requestToken(): String {
        var accessToken: String = ""

        val HOST = "https://cloud-analysis.example:3333"

        // A new Retrofit instance with a Gson converter is built on every call; the endpoint path
        // comes from CloudService.getToken.
        val retrofit = Retrofit.Builder()
            .baseUrl(HOST)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(CloudService::class.java)
        val json: MutableMap<String, Any> = HashMap()

        json["id"] = "YOUR_CLOUD_ID"
        json["password"] = "YOUR_CLOUD_PASSWORD"
        json["app_id"] = 51

        val call = service.getToken(json)
        try {
            val response: Response<ResponseBody> = call.execute()
            // A non-success reply has no body and returns the empty token; malformed JSON throws
            // JSONException below, which is not an IOException and escapes to the caller.
            val response_string = response.body()?.string() ?: return accessToken
            Timber.d("response.body()=%s", response)
            val obj = JSONObject(response_string)
            // The response body carries the access token, so only its status is logged
            Timber.d("status=%s", obj.optInt("status"))
            // Success depends on the status field inside the JSON, not on the HTTP code. For
            // example, {"status":200,"body":{"access_token":"t"}} yields "t".
            if (obj.getInt("status") == 200) {
                val objInner = obj.getJSONObject("body")
                accessToken = objInner.getString("access_token")
                Timber.d("accessToken received=%s", accessToken.isNotEmpty())
            }
        } catch (e: IOException) {
            Timber.e(e)
        }
        // Returns "" when the call fails with an IOException, the reply is not a success or the
        // body status is not 200.
        return accessToken
    }
}
