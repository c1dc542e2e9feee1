/*
 * Runs the home screen. It gates the start and history buttons behind admin login, handles
 * customer login and logout, and fills a weather dashboard from the device geocoder and two
 * OpenWeatherMap requests. onInit builds the analysis view model and wires the listeners. onResume
 * refreshes the locale, title, button state and dashboard, then either runs the
 * permission-dependent setup or asks for permissions. Login and analysis set a pending flag and,
 * when offline, ask the base class to connect, and the network callbacks then finish the pending
 * action. Results are kept in SharedData and SharedPref, which the display methods read back.
 */
package com.dratavo.code

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.text.InputType
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.admin.AdminLoginActivity
import com.dratavo.code.analysishistory.AnalysisHistoryActivity
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.customer.UserRegistrationMainActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.device.setup.CndpDeviceActivationActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.DebugMenu
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.util.JUtility
import kotlinx.android.synthetic.main.main_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.roundToInt

class MainActivity : NetworkConnectionActivity() {

    companion object {
        /**
         * Compared case-sensitively with the text typed into the debug password dialog; any other
         * entry closes the dialog and leaves debug mode off.
         */
        private const val DEBUG_MODE_PASSWORD = "magnify"
        /**
         * Used both to request permissions and to recognise their result in
         * onRequestPermissionsResult, so the two must stay equal.
         */
        private const val REQUEST_CODE_PERMISSIONS = 1000
    }

    init {
        // Set in the constructor, so both flags already hold before onCreate or any other
        // lifecycle callback runs.
        isCndpWifiActivity = true
        isMainActivity = true
    }

    private lateinit var analysisViewModel: AnalysisViewModel

    private lateinit var gestureDetector: GestureDetector

    /**
     * Set while a login waits for a connection; onInternetDetected clears it and opens the login
     * dialog.
     */
    private var isLoginPending = false
    /**
     * Set while an analysis waits for the device Wi-Fi; onCndpWifiConnected clears it and starts
     * the analysis.
     */
    private var isAnalysisPending = false
    /**
     * True once the disclaimer has been shown from onInit; while true, onResume leaves opening
     * admin login to the disclaimer's OK button.
     */
    private var isShowDisclaimer = false

    /**
     * Counts taps on viewDebug and toggles debug mode on the seventh tap when each tap follows the
     * previous one by under a second. For example, taps at 0, 400, 800, 1200, 1600, 2000 and 2400
     * ms reach seven on the last tap.
     */
    private val continuousClickListener = object : View.OnClickListener {
        private val DELTA_TIME = 1000
        private val DELTA_COUNT = 7
        private var clickCount = 0
        private var lastTime: Long = 0

        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            // A gap of 1000 ms or more restarts the count at 1 and sets lastTime to 0, so the next
            // tap always lands in the else branch, whatever its delay.
            if (lastTime != 0L && now - lastTime >= DELTA_TIME) {
                lastTime = 0
                clickCount = 0
                clickCount++ //renew click next aft reset clickCount
                Timber.d("RESET clickCount=$clickCount, lastTimeMs=$lastTime")
            } else {
                lastTime = now
                clickCount++
                if (clickCount == DELTA_COUNT) {
                    Timber.d("DONE clickCount=$clickCount, lastTimeMs=$lastTime")
                    enableDebugMode()
                } else {
                    Timber.d("CONTINUE clickCount=$clickCount, lastTimeMs=$lastTime")
                }
            }
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.main_activity
    }

    override fun onInit() {
        Timber.d(" ")
        super.onInit()
        // The factory supplies the API helper that the view model needs; ViewModelProvider returns
        // the same instance across configuration changes.
        analysisViewModel = ViewModelProvider(
            this,
            ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
        )[AnalysisViewModel::class.java]

        setupAppVersion()
        setupButtonListeners()
        setupDebugListeners()

        // With permissions still missing, the disclaimer is shown first, and its OK button opens
        // admin login instead of onResume.
        if(!areAllPermissionsGranted()){
            isShowDisclaimer = true
            showDisclaimer()
        }

        // Only a customer who is already logged in has their stored credentials copied to the SDK.
        if (SharedPref.isCustomerLoggedIn()) {
            setUpAutoRefreshToken()
        }
    }

    private fun setUpAutoRefreshToken(){
        // Copies the email and password stored in SharedPref into JUtility, marking the login as
        // not SNS.
        JUtility.setLoginEmail(this, SharedPref.email)
        JUtility.setLoginPassword(this, SharedPref.password)
        JUtility.setLoginSNS(this, false)
    }

    private fun showDisclaimer(){
        MessageDialog(
            this,
            message = getString(R.string.disclaimer_content),
            title = getString(R.string.disclaimer),
            firstButtonText = getString(R.string.ok),
            firstButtonOnClickListener = {
                if ( !SharedPref.isAdminLoggedIn() ) {
                    // Runs only if no admin has logged in by the time OK is pressed.
                    openAdminLoginActivity()
                }
            }
        ).show()
    }

    override fun onResume() {
        Timber.d(" ")
        // Recomputed before the base class's onResume runs, so the flag reflects the current app
        // mode and login state.
        setMustUseCndpWifi()
        super.onResume()
        // The locale is applied before the title and other strings are loaded below, so they come
        // out in the selected language.
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)
        setupTitle()
        setupUiState()
        displayDashboardData()
        if ( areAllPermissionsGranted() ) {
            performPermissionDependentSetup()
        } else {
            // The result arrives in onRequestPermissionsResult, which either runs the same setup
            // or finishes the activity.
            ActivityCompat.requestPermissions(this, permissionList, REQUEST_CODE_PERMISSIONS)
        }

        if (!SharedPref.isAdminLoggedIn() && !isShowDisclaimer){
            openAdminLoginActivity()
        }
    }

    override fun setMustUseCndpWifi(){
        Timber.d(" ")
        // Only CNDP mode with a logged-in customer requires the device Wi-Fi; every other mode
        // clears the requirement.
        mustUseCndpWifi = if(SharedData.appMode.isCndp()) SharedPref.isCustomerLoggedIn() else false
    }

    private fun showLogin() {
        Timber.d(" ")
        setMustUseCndpWifi()
        // Set before the connectivity check, so that if connectToNetwork succeeds later,
        // onInternetDetected knows a login is waiting.
        isLoginPending = true
        if( isConnected() ) {
            isLoginPending = false
            showLoginDialog()
        } else {
            connectToNetwork()
        }
    }

    private fun startAnalysis() {
        Timber.d(" ")
        setMustUseCndpWifi()
        // Same pattern as showLogin, except that completion comes through onCndpWifiConnected
        // rather than onInternetDetected.
        isAnalysisPending = true
        if( isConnected() ) {
            isAnalysisPending = false
            showAnalysis()
        } else {
            connectToNetwork()
        }
    }

    override fun onInternetDetected() {
        super.onInternetDetected()
        Timber.d(" ")
        if( isLoginPending ) {
            isLoginPending = false
            showLoginDialog()
        }
        // Runs on every internet detection, whether or not a login was pending.
        hideDashboard()
    }

    override fun onCndpWifiConnected() {
        Timber.d(" ")
        if( isAnalysisPending ) {
            isAnalysisPending = false
            showAnalysis()
        }
    }

    private fun showAnalysis() {
        Timber.d(" ")

        // The batch is created and the cloud callback status is reset before the activity starts,
        // so the analysis screen begins from a fresh state.
        analysisViewModel.createAnalysisBatch()
        CloudAnalysisCallback.resetStatus()

        startAnalysisActivity()
    }

    private fun setupUiState() {
        Timber.d(" ")
        setupHeaderIconState()
        setupButtonState()
    }

    private fun setupHeaderIconState() {
        Timber.d(" ")
        // The icon reflects only customer login; admin login does not affect it.
        val profileIcon = if ( SharedPref.isCustomerLoggedIn() ) R.drawable.profile_logged_in else R.drawable.profile_logged_out
        imgProfile.setImageBitmap(BitmapFactory.decodeResource(resources, profileIcon))
    }

    private fun setupButtonState() {
        Timber.d(" ")
        // Start and history stay disabled until an admin logs in. History is shown only when debug
        // mode is on, either for this session in SharedData or persisted in SharedPref.
        btnStart.isEnabled = SharedPref.isAdminLoggedIn()
        btnHistory.isEnabled = SharedPref.isAdminLoggedIn()
        btnHistory.visibility = if( SharedData.debugMode || SharedPref.debugMode ) View.VISIBLE else View.GONE
    }

    private fun setupTitle() {
        Timber.d(" ")
        val title = getString(R.string.professional_analysis)
        // The when is used as an expression, so it must cover every AppMode value, and a new mode
        // needs a branch here. The free version shows its own text without the
        // professional-analysis line.
        val text = when(SharedData.appMode) {
            AppMode.CNDP -> String.format("%s\n%s", title, getString(R.string.dermosmart))
            AppMode.CMA -> String.format("%s\n%s", title, getString(R.string.dermopico))
            AppMode.WAYSKIN -> String.format("%s\n%s", title, getString(R.string.wayskin))
            AppMode.FREE -> getString(R.string.free_version)
        }
        txtTitle.text = text
    }

    private fun setupAppVersion() {
        Timber.d(" ")
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            txtVersion.text = "Ver." + packageInfo.versionName
        } catch (e: Exception) {
            Timber.e(e)
            txtVersion.visibility = View.GONE
        }
    }

    private fun setupButtonListeners() {
        Timber.d(" ")
        imgProfile.setOnClickListener {
            Timber.d("loggedInCustomerId=%s, keepLoggedIn=%s", SharedPref.loggedInCustomerId, SharedPref.keepLoggedIn)
            Timber.d("isCustomerLoggedIn=%s", SharedPref.isCustomerLoggedIn())

            // A logged-in customer gets a logout confirmation; otherwise the tap starts the
            // connect-then-login flow.
            if ( SharedPref.isCustomerLoggedIn() ) {
                MessageDialog(this,
                    message = getString(R.string.log_out_confirmation),
                    firstButtonText = getString(R.string.ok),
                    secondButtonText = getString(R.string.cancel),
                    firstButtonOnClickListener = {
                        SharedPref.logoutCustomer()
                        SharedData.logoutCustomer()
                        setupUiState()
                        Toast.makeText(applicationContext, R.string.logged_out, Toast.LENGTH_SHORT).show()
                    }
                ).show()
            } else {
                showLogin()
            }
        }

        imgSettings.setOnClickListener {

            startActivity(AdminLoginActivity.newIntent(this, true))
        }

        btnStart.setOnClickListener {
            // Without a selected device the registration screen is not opened; the dialog offers
            // device activation instead.
            if (!SharedPref.hasDeviceSelection()){
                showNoDeviceFoundDialog()
                return@setOnClickListener
            }

            startActivity(
                Intent(this, UserRegistrationMainActivity::class.java)
            )
        }
        btnHistory.setOnClickListener {
            startActivity(Intent(this, AnalysisHistoryActivity::class.java))
        }
    }

    private fun performPermissionDependentSetup() {
        Timber.d(" ")
        // The SSID is recorded only while connected to a router's Wi-Fi, not the device's own.
        if( WifiStatus.isConnectedToRouterWifi() ) {
            SharedPref.lastRouterWifiSsid = WifiStatus.getCurrentWifiSsid()
        }
        // Folder creation runs off the main thread and is not tied to this activity's lifecycle;
        // the layout change goes back to the UI thread.
        GlobalScope.async {
            createPaths()
            // hideDashboard touches views, so it is posted back to the UI thread after the folders
            // exist.
            runOnUiThread { hideDashboard() }
        }
    }

    override fun onRequestPermissionsResult(requestCode:Int, permissions: Array<String>, grantResults:IntArray) {
        Timber.d("grantResults.size=" + grantResults.size)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // All requested permissions must be granted. An empty result, as when the request is
            // interrupted, counts as a refusal and also finishes the activity.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                performPermissionDependentSetup()
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                // Returning here keeps super from being called a second time on the granted path.
                return
            } else {
                finish()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun createPaths() {
        Timber.d(" ")
        val pathArray = Constants.PATH_LIST
        for (path in pathArray) {
            val folder = File(path)
            // mkdirs returns false both when the folder already exists and when creation fails.
            // The result is only logged, so neither case stops the loop.
            Timber.d("path=$path, created=${folder.mkdirs()}")
        }
    }

    private fun hideDashboard() {
        Timber.d(" ")

        // hide the dashboard and let the left panel take its space
        root_layout.let { root ->
            ConstraintSet().apply {
                clone(root)
                // Moving rootLeft's end constraint onto the right guideline lets the left panel
                // stretch over the space that rootRight leaves when it is hidden.
                connect(R.id.rootLeft, ConstraintSet.END, R.id.guidelineVerticalRight, ConstraintSet.START, 0)
                applyTo(root)
            }
        }

        rootRight.visibility = View.GONE
    }

    private fun getDashboardData() {
        Timber.d(" ")

        // Each source is fetched only when SharedData lacks it, so data already loaded earlier is
        // not requested again.
        if( !SharedData.weatherData.hasCityData ) {
            getCityData()
        }
        if( !SharedData.weatherData.hasWeatherData ) {
            getWeatherData()
        }
        if( !SharedData.weatherData.hasUvData) {
            getUvData()
        }
    }

    private fun displayDashboardData() {
        Timber.d(" ")
        displayCityData()
        displayWeatherData()
        displayUvData()
    }

    private fun getCityData() {
        Timber.d(" ")
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            // The Geocoder call runs synchronously on the calling thread and asks for at most one
            // address. The city is stored only when that address has a locality.
            val addresses = geocoder.getFromLocation(SharedData.weatherData.latitude, SharedData.weatherData.longitude, 1)
            Timber.d("addresses=$addresses")
            if( addresses?.isNotEmpty() == true && addresses[0].locality != null ) {
                Timber.d("addresses[0]=${addresses[0]}")
                Timber.d("addresses[0].locality=${addresses[0].locality}")
                SharedData.weatherData.city = addresses[0].locality
                displayCityData()
            }
        } catch (e: Exception) {
            // Geocoder failures are only logged, so the location keeps showing its previous value
            // or "--".
            Timber.e(e)
        }
    }

    private fun displayCityData() {
        Timber.d(" ")
        // An empty city means no lookup has filled it yet, and the label shows "--".
        if( SharedData.weatherData.city.isEmpty() ) {
            txtLocation.text = "--"
        } else {
            txtLocation.text = SharedData.weatherData.city
        }
    }

    private fun getWeatherData() {
        Timber.d(" ")
        val appId = "YOUR_OPENWEATHERMAP_APP_ID"
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.openweathermap.org")
            .addPathSegment("data")
            .addPathSegment("2.5")
            .addPathSegment("weather")
            .addQueryParameter("lat", SharedData.weatherData.latitude.toString())
            .addQueryParameter("lon", SharedData.weatherData.longitude.toString())
            .addQueryParameter("appid", appId)
            .addQueryParameter("units", "metric")
            .build()
        // The URL is logged with the appid query value replaced by "***".
        Timber.d(url.newBuilder().setQueryParameter("appid", "***").build().toString())

        val request = Request.Builder().url(url).method("GET", null).build()

        val client = OkHttpClient()
        // enqueue calls back on an OkHttp worker thread, which is why the display update further
        // down is posted with runOnUiThread.
        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseStatusCode = response.code()
                Timber.d("responseStatusCode=$responseStatusCode")
                // Any status other than 200 is ignored, and the dashboard keeps showing dashes.
                if( responseStatusCode == 200 ) {
                    val responseBody = response.body()?.string()
                    Timber.d("responseBody=$responseBody")
                    val jsonObject : JSONObject
                    try {
                        jsonObject = JSONObject(responseBody!!).getJSONObject("main")

                        // temperature
                        SharedData.weatherData.humidity = jsonObject.get("humidity").toString().toDouble()
                        SharedData.weatherData.temperature = jsonObject.get("temp").toString().toDouble()
                        SharedData.weatherData.minTemperature = jsonObject.get("temp_min").toString().toDouble()
                        SharedData.weatherData.maxTemperature = jsonObject.get("temp_max").toString().toDouble()
                        Timber.d("weatherData=${SharedData.weatherData}")

                        // The values are written to SharedData first, so a later
                        // displayDashboardData from onResume shows them too.
                        runOnUiThread { displayWeatherData() }
                    } catch (e: JSONException) {
                        Timber.e(e)
                    }
                }
            }
        })
    }

    private fun displayWeatherData() {
        Timber.d(" ")
        // Humidity that rounds to zero is treated as "no data". For example, 0.0 or 0.4 shows
        // dashes in all five fields, while 0.5 rounds to 1 and shows real values.
        if( SharedData.weatherData.humidity.roundToInt() == 0 ) {
            txtHumidity.text = "--"
            txtTemperature.text = "--"
            txtMinTemperature.text = "--"
            txtMaxTemperature.text = "--"
            txtTemperatureDesc.text = "--"
        } else {
            // The doubled percent sign prints a literal %; for example, 71.6 humidity becomes
            // "72%".
            txtHumidity.text = String.format("%s%%", SharedData.weatherData.humidity.roundToInt())
            txtTemperature.text = String.format("%s \u00B0C", SharedData.weatherData.temperature.roundToInt())
            txtMinTemperature.text = String.format("%s \u00B0C", SharedData.weatherData.minTemperature.roundToInt())
            txtMaxTemperature.text = String.format("%s \u00B0C", SharedData.weatherData.maxTemperature.roundToInt())
            // The description comes from a string resource id that SharedData.weatherData chooses.
            txtTemperatureDesc.text = getString(SharedData.weatherData.temperatureDescStringId)
        }
    }

    private fun getUvData() {
        Timber.d(" ")
        val appId = "YOUR_OPENWEATHERMAP_APP_ID"
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.openweathermap.org")
            .addPathSegment("data")
            .addPathSegment("2.5")
            .addPathSegment("uvi")
            .addQueryParameter("lat", SharedData.weatherData.latitude.toString())
            .addQueryParameter("lon", SharedData.weatherData.longitude.toString())
            .addQueryParameter("appid", appId)
            .build()
        Timber.d(url.newBuilder().setQueryParameter("appid", "***").build().toString())

        val request = Request.Builder().url(url).method("GET", null).build()

        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseStatusCode = response.code()
                Timber.d("responseStatusCode=$responseStatusCode")
                if( responseStatusCode == 200 ) {
                    val responseBody = response.body()?.string()
                    Timber.d("responseBody=$responseBody")
                    val jsonObject : JSONObject
                    try {
                        jsonObject = JSONObject(responseBody!!)
                        // The UV value is rounded to a whole number; for example, 5.6 becomes 6
                        // and 0.4 becomes 0, which the display treats as no data.
                        SharedData.weatherData.uvIndex = jsonObject.get("value").toString().toDouble().roundToInt()
                        Timber.d("weatherData=${SharedData.weatherData}")

                        runOnUiThread { displayUvData() }
                    } catch (e: JSONException) {
                        Timber.e(e)
                    }
                }
            }
        })
    }

    private fun displayUvData() {
        Timber.d(" ")
        // A UV index of 0 doubles as "not loaded", so a real index of 0 also shows dashes.
        if( SharedData.weatherData.uvIndex == 0 ) {
            txtUvIndex.text = "--"
            txtSunscreen.text = "--"
        } else {
            txtUvIndex.text = SharedData.weatherData.uvIndex.toString()
            // Appends "PA+++" to the SPF text that weatherData resolves to a string resource; for
            // example, an SPF string of "SPF30" gives "SPF30PA+++".
            txtSunscreen.text = String.format("%sPA+++", resources.getString(SharedData.weatherData.spfStringId))
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// DEBUG MODE
    ///////////////////////////////////////////////////////////////////////////

    private fun setupDebugListeners() {
        // Must run before any touch reaches onTouchEvent, because gestureDetector is lateinit and
        // set only in setupGestureDetector.
        viewDebug.setOnClickListener(continuousClickListener)
        setupGestureDetector()
    }

    private fun enableDebugMode() {
        Timber.d(" ")
        // Turning debug mode off needs no password; turning it on goes through the password
        // dialog.
        if( SharedData.debugMode ) {
            SharedData.debugMode = false
            Toast.makeText(applicationContext, "Debug mode off", Toast.LENGTH_SHORT).show()
            setupButtonState()
        } else {
            askForDebugModePassword()
        }
    }

    private fun askForDebugModePassword() {
        Timber.d(" ")
        AlertDialog.Builder(this).apply {
            // The dialog cannot be dismissed by back or an outside tap; only OK or Cancel closes
            // it.
            setCancelable(false)
            setTitle(getString(R.string.password))

            val input = EditText(this@MainActivity)
            // Masks the typed characters as a password.
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            setView(input)

            setPositiveButton(resources.getText(R.string.ok)) { _, _ ->
                if( input.text.toString() == DEBUG_MODE_PASSWORD ) {
                    SharedData.debugMode = true
                    Toast.makeText(applicationContext, "Debug mode on", Toast.LENGTH_SHORT).show()
                    // Shows the history button right away, without waiting for the next onResume.
                    setupButtonState()
                }
            }

            setNegativeButton(resources.getText(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            show()
        }
    }

    /**
     * Touches that no view consumed go to the gesture detector of the debug menus.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns whatever the detector reports as consumed.
        return gestureDetector.onTouchEvent(event)
    }

    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {

            override fun onLongPress(e: MotionEvent) {
                Toast.makeText(applicationContext, "DEBUG: Long press detected", Toast.LENGTH_SHORT).show()
                // A long press on an area that no view consumes opens the debug settings menu.
                DebugMenu.showSettings(this@MainActivity)
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                Toast.makeText(applicationContext, "DEBUG: double tap detected", Toast.LENGTH_SHORT).show()
                DebugMenu.showLaunchers(this@MainActivity)
                // The launcher menu opens, and the result from SimpleOnGestureListener is returned
                // unchanged.
                return super.onDoubleTap(e)
            }
        })
    }

    private fun showNoDeviceFoundDialog(){
        MessageDialog(
            this,
            title = getString(R.string.device_setup),
            message = getString(R.string.no_device_found),
            firstButtonText = getString(R.string.input_device),
            secondButtonText = getString(R.string.cancel),
            firstButtonOnClickListener = {
                startActivity(Intent(this, CndpDeviceActivationActivity::class.java))
            }
        ).show()

    }

    /**
     * Logs in the customer whose email or mobile is typed, looked up in Room as the customer
     * screen does; an empty entry would match every customer, so it is asked for again.
     */
    private fun showLoginDialog() {
        Timber.d(" ")
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.log_in))
            val input = EditText(this@MainActivity)
            input.hint = getString(R.string.email_or_phone)
            setView(input)

            setPositiveButton(resources.getText(R.string.ok)) { _, _ ->
                val keyword = input.text.toString().trim()
                // The entry is trimmed first, so input made only of spaces is also treated as
                // empty and never reaches the database query.
                val customer = if (keyword.isEmpty()) null
                    else AppDatabase.getInstance()!!.customerDao().getCustomerByEmailOrMobile(keyword).firstOrNull()
                if (customer == null) {
                    // An empty entry and an unknown one get different messages, and both leave the
                    // login state unchanged.
                    val message = if (keyword.isEmpty()) R.string.email_phone_number_required else R.string.user_details_not_found
                    MessageDialog(this@MainActivity, getString(message)).show()
                } else {
                    // Persists the login with the customer's id and CRM id, keeps the customer in
                    // SharedData for this session, and refreshes the profile icon and buttons.
                    SharedPref.loginCustomer(customer.id!!, customer.crmId, true)
                    SharedData.customer = customer
                    setupUiState()
                }
            }

            setNegativeButton(resources.getText(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            show()
        }
    }

}
