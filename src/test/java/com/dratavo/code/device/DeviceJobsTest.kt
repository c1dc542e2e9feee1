/*
 * Drives the app's device screens under Robolectric. It covers activating a CNDP handset by optic
 * number, switching a set-up handset to a router and removing it, and activating a CMA device by
 * QR code or BLE scan. It also covers choosing a device type and listing and deleting devices in
 * the device manager. Screens are reached by building the activity whose intent the app last
 * started. Dialogs are read through txtMessage and dismissed through btnFirst, and background work
 * is waited on by idleUntil. Wi-Fi state is set on both the application's WifiManager and the one
 * WifiStatus holds in a static field, and the @After resets the latter.
 */
package com.dratavo.code.device

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.DratavoApplication
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.customui.QrScannerActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceManagerActivity
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.device.setup.CmaDeviceActivationActivity
import com.dratavo.code.device.setup.CndpDeviceActivationActivity
import com.dratavo.code.device.setup.DeviceConfiguration
import com.dratavo.code.device.setup.DeviceConnectionActivity
import com.dratavo.code.device.setup.DeviceSelectionActivity
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import standin.CmaBlePeripheral
import standin.StandIns
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The device jobs J17-J20, through the screens, against the handset, BLE and login stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    companion object {
        /**
         * Runs once before any test of the class, so all tests share what StandIns.start brings
         * up.
         */
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()
    }

    private val app = RuntimeEnvironment.getApplication() as DratavoApplication
    /**
     * Re-reads the main looper's shadow on each use.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * A getter, so each use goes through AppDatabase.getInstance again and fails at !! if there is
     * none.
     */
    private val devices get() = AppDatabase.getInstance()!!.deviceDao()

    @Before
    fun install() {
        Host.install()
        // Binds the handset configuration singleton to this test's application.
        JHandsetConfiguration.getInstance().setContext(app)
        // Set before every test. The BLE test expects the turn-on dialog that this flag leads to.
        SharedData.shouldRequestDeviceTurnOn = true
    }

    @After
    fun closeDatabase() {
        // The ?. skips close when no database was opened; destroyInstance runs either way.
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
        // WifiStatus keeps the first test's WifiManager: leave it joined to no network for the tests after this one.
        shadowOf(WifiStatus::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.get(null) as WifiManager).setConnectionInfo(ShadowWifiInfo.newInstance())
    }

    /** Runs the main looper until [done], giving background work (Room, HTTP) time to answer. */
    private fun idleUntil(done: () -> Boolean) {
        // At most 150 rounds, each advancing the looper clock by 100 ms and sleeping 20 ms. That
        // allows 15 s of looper time and about 3 s of real sleep before the final check.
        repeat(150) {
            if (done()) return
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // One last check after the final round, with "timed out" as the failure message.
        assertTrue("timed out", done())
    }

    /**
     * The default intent opens the screen as if started with no extras. Idling afterwards runs
     * what its setup posted.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { looper.idle() }

    /** The activity the app started last, opened as the system would. */
    private fun <T : Activity> next(type: Class<T>): T {
        // nextStartedActivity removes the intent from the queue. A null intent fails the
        // class-name assertion before the activity is built.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.message() = findViewById<TextView>(R.id.txtMessage).text.toString()
    /**
     * btnFirst is the default button. Idling after the click runs what the dismiss posts.
     */
    private fun Dialog.click(id: Int = R.id.btnFirst) {
        findViewById<Button>(id).performClick()
        looper.idle()
    }
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        looper.idle()
    }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * getShownDialogs keeps every dialog ever shown, so only those still showing are kept.
     */
    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }
    private fun string(id: Int) = app.getString(id)

    /** The tablet is on the Wi-Fi [ssid] (WifiStatus keeps the WifiManager it was made with). */
    private fun joinWifi(ssid: String) {
        // getDeclaredField plus isAccessible reads the private field, and get(null) reads it as
        // static.
        val statusManager = WifiStatus::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.get(null)
        // The set holds one element when both references are the same manager, so it is updated
        // once.
        for (manager in setOf(app.getSystemService(WifiManager::class.java), statusManager as WifiManager)) {
            shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
        }
    }

    /** Behind the licence check: the device stored and selected as a successful activation does. */
    private fun storeDevice(device: DeviceTable): DeviceTable {
        // insert returns the new row id, which is written back into the table object and selected.
        device.id = devices.insert(device)
        SharedPref.selectDevice(device.id!!)
        DeviceViewModel().initDevice()
        return device
    }

    /** The handset setup that an activation runs before its licence check. */
    private fun registerHandset(opticNumber: String) {
        // The callbacks are ignored. Only the handset's resulting registration matters to the
        // caller.
        DeviceConfiguration.setupHandset(object : DeviceConfiguration.DeviceConfigurationCallback {
            override fun onSetupHandsetSuccess() {}
            override fun onSetupHandsetError(errorCode: Int) {}
            override fun onSetupHandsetApModeSuccess() {}
            override fun onSetupHandsetApModeError(errorCode: Int) {}
        }, opticNumber)
        // Runs the setup's posted work so the registration exists before the test continues.
        looper.idle()
    }

    /** A counselor signed up and logged in on the login stand-in, as the admin login (J3) leaves the app. */
    private fun loginCounselor() {
        val api = DratavoLoginAPI.getInstance().apply { initialize(app, 51, UserType.COUNSELOR, ServerType.EUROPE) }
        val email = "device${System.nanoTime()}@example.com"
        // Signs up, then logs in with the same unique email. Each step waits only for onSuccess.
        for (request in listOf<(ResponseCallback<Any>) -> Unit>({ api.requestSignup(it, email, "pw") }, { api.requestLogin(it, email, "pw") })) {
            val done = CountDownLatch(1)
            request(object : ResponseCallback<Any> {
                override fun onDidStart() {}
                override fun onSuccess(result: Any?) = done.countDown()
                // A failure or error does not count down, so that request's await runs out after
                // 30 s and the assertion fails.
                override fun onFailure(result: Any?) {}
                override fun onError(result: Any?) {}
            })
            assertTrue(done.await(30, TimeUnit.SECONDS))
        }
        // accountID is read after the login has answered.
        SharedPref.loginAdmin(email, api.accountID, true)
    }

    /**
     * A BSSID and WPA2-PSK capabilities make the result look like a secured network.
     */
    private fun scanResult(ssid: String) = ScanResult().apply { SSID = ssid; BSSID = "02:00:00:00:00:01"; capabilities = "[WPA2-PSK]" }

    @Test
    fun j17CndpActivationSetsUpTheHandsetThenEndsInTheLicenceRefusalStoringNoDevice() {
        loginCounselor()
        joinWifi("HomeRouter")
        // The Device Setup button on Settings, confirmed, must lead to the CNDP activation, which
        // is then closed.
        open(SettingsActivity::class.java).click(R.id.btnDeviceSetup)
        dialog().click()
        next(CndpDeviceActivationActivity::class.java).finish()

        val main = open(MainActivity::class.java)
        // Starting with no device selected shows no_device_found, whose confirmation opens the
        // activation.
        main.click(R.id.btnStart)
        assertEquals(string(R.string.no_device_found), dialog().message())
        dialog().click()
        val activation = next(CndpDeviceActivationActivity::class.java)
        // Typed in lower case. The handset file checked below is named with the upper-case form.
        activation.type(R.id.txtOpticNumber, "fbb00047")
        activation.click(R.id.btnCdp)
        activation.click(R.id.btnSubmit)
        dialog().click() // device activation: OK
        // Waits for the result dialog; the earlier dialogs are of other types.
        idleUntil { dialog() is LottieDialog }

        assertEquals(string(R.string.error_2), dialog().message()) // the refusal's result code 2
        // Only the refusal dialog is still showing, so the loading dialog was dismissed.
        assertEquals(listOf(dialog()), shownDialogs())
        assertTrue(JHandsetConfiguration.getInstance().isExistSystemFile("FBB00047"))
        // Id 1 is the first id a fresh table gives. Neither a row nor a selection may exist after
        // the refusal.
        assertTrue(devices.getDeviceById(1L) == null && !SharedPref.hasDeviceSelection())
        // The activation stays open after the refusal.
        assertFalse(activation.isFinishing)
    }

    @Test
    fun cndpActivationAsksForAnOpticNumberAndReportsAHandsetSetupError() {
        joinWifi("HomeRouter")
        val activation = open(CndpDeviceActivationActivity::class.java)
        // An empty optic number is refused by a toast before any dialog opens.
        activation.click(R.id.btnSubmit)
        assertEquals(string(R.string.enter_optic_number), ShadowToast.getTextOfLatestToast())
        assertTrue(shownDialogs().isEmpty())

        // A number with a space, which DeviceConfigurationTest shows the handset refuses.
        activation.type(R.id.txtOpticNumber, "FBB 0047")
        activation.click(R.id.btnSubmit)
        dialog().click()
        assertEquals(string(R.string.activation_failed), dialog().message())
        assertEquals(listOf(dialog()), shownDialogs()) // the loading dialog is gone
        // A failed handset setup selects no device.
        assertFalse(SharedPref.hasDeviceSelection())
    }

    @Test
    fun j18SetupScreenSwitchesTheHandsetToTheScannedRouterAndRemovesIt() {
        storeDevice(DeviceTable(type = DeviceType.CND.id, ssid = "CIDaa53d84e", serialNumber = "CND05RC-J1-00008P", opticNumber = "FBB00047"))
        // Registers the handset so the switch to the router is accepted, unlike the next test.
        registerHandset("FBB00047")
        // The tablet is on the device's own network, which the setup screen reads as connected to
        // the device.
        joinWifi("CIDaa53d84e")
        // Scan results must be set before DeviceConnectionActivity scans.
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(scanResult("CIDaa53d84e"), scanResult("HomeRouter")))

        val setup = open(DeviceSetupActivity::class.java)
        assertEquals(string(R.string.connected_to_device), setup.text(R.id.tvConnectionStatus))
        // While connected to the device, the button offers the access-point switch.
        assertEquals(string(R.string.connect_to_access_point), setup.text(R.id.btnDisconnect))
        assertEquals("FBB00047", setup.text(R.id.tvOpticNumberVal))
        setup.click(R.id.btnDeviceConnection)

        val connection = next(DeviceConnectionActivity::class.java)
        // Waits until the scan's loading dialog is gone.
        idleUntil { shownDialogs().isEmpty() }
        val routers = connection.findViewById<Spinner>(R.id.spinnerApInformation)
        // Of the two scan results only the router is offered, so the device's own SSID is left
        // out.
        assertEquals(1, routers.adapter.count)
        assertEquals("HomeRouter", routers.selectedItem)
        connection.type(R.id.txtApPassword, "router-pass")
        connection.click(R.id.btn_dialog_notice_ok)

        assertEquals(string(R.string.access_point_setup_successful), dialog().message())
        // The chosen router is saved, and the stored device is marked as in AP mode.
        assertEquals("HomeRouter", SharedPref.routerWifiSsid)
        assertTrue(devices.getDeviceById(SharedPref.selectedDeviceId)!!.apMode)

        setup.click(R.id.btnRemoveDeviceConnected)
        // Removing asks for a hard reset. Confirming it and the result dialog finishes the screen.
        assertEquals(string(R.string.hard_reset_device), dialog().message())
        dialog().click()
        assertEquals(string(R.string.successfully_disconnected), dialog().message())
        dialog().click()
        assertTrue(setup.isFinishing)
        assertFalse(SharedPref.hasDeviceSelection())
        // Removal clears the selection and deletes the handset's system file.
        assertFalse(JHandsetConfiguration.getInstance().isExistSystemFile("FBB00047"))
    }

    @Test
    fun accessPointErrorsLeaveNoLoadingDialogAndAnEmptyManualSsidIsRefused() {
        storeDevice(DeviceTable(type = DeviceType.CND.id, ssid = "CIDaa53d84e", opticNumber = "FBB00047"))
        joinWifi("CIDaa53d84e") // the handset was never set up: the switch is refused

        val setup = open(DeviceSetupActivity::class.java)
        // Manual SSID and password entry on the setup screen itself, without going through the
        // router list.
        setup.type(R.id.etWifiSSID, "HomeRouter")
        setup.type(R.id.etWifiPassword, "router-pass")
        setup.click(R.id.btnDisconnect)
        // Only the toast's start is fixed; the rest of its text is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.failed_to_connect)))
        assertTrue(shownDialogs().isEmpty())

        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(emptyList())
        // Opened directly with no scan results, so the screen falls back to manual SSID entry.
        val connection = open(DeviceConnectionActivity::class.java) // the scan finds no router
        idleUntil { shownDialogs().isEmpty() }
        assertEquals(View.VISIBLE, connection.findViewById<View>(R.id.layoutSSID).visibility)
        assertEquals("HomeRouter", connection.text(R.id.etManualEnterSSID)) // the router saved above
        connection.type(R.id.etManualEnterSSID, "")
        connection.click(R.id.btn_dialog_notice_ok)
        // An empty manual SSID is refused on the field itself, with no toast or dialog.
        assertEquals(string(R.string.enter_router_ssid), connection.findViewById<EditText>(R.id.etManualEnterSSID).error)
        connection.type(R.id.etManualEnterSSID, "HomeRouter")
        connection.click(R.id.btn_dialog_notice_ok)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.failed_to_connect)))
        assertTrue(shownDialogs().isEmpty())
        // After both failures the device is still not in AP mode.
        assertFalse(devices.getDeviceById(SharedPref.selectedDeviceId)!!.apMode)
    }

    @Test
    fun j19ScannedCmaCodeIsActivatedStoredAndSelected() {
        val scanner = open(QrScannerActivity::class.java)
        // The QR text is comma-separated key:value pairs. Per the assertions below, SN is shown as
        // the serial number and BTID becomes the stored bleId.
        scanner.handleResult(Result("SN:CMA010A-I5-00500,ON:NC,BTID:CMA-STANDIN", null, null, BarcodeFormat.QR_CODE))
        val activation = next(CmaDeviceActivationActivity::class.java)
        assertEquals("CMA010A-I5-00500", activation.text(R.id.txtSerialNumber))
        activation.click(R.id.btnSubmit)
        // Confirms the activation prompt; the success dialog follows.
        dialog().click()

        assertEquals(string(R.string.activation_successful), dialog().message())
        val device = devices.getDeviceById(SharedPref.selectedDeviceId)!!
        // The stored and selected device has the CMA type, the scanned serial and the scanned BLE
        // id.
        assertEquals(listOf(DeviceType.CMA, "CMA010A-I5-00500", "CMA-STANDIN"), listOf(device.deviceType, device.serialNumber, device.bleId))
        dialog().click()
        // Dismissing the success dialog opens DeviceSetupActivity.
        next(DeviceSetupActivity::class.java)
    }

    @Test
    fun j19BleScanPairsWithTheCmaPeripheralAndReportsItOnceGattConnects() {
        CmaBlePeripheral.install()
        val activation = open(CmaDeviceActivationActivity::class.java)
        // With shouldRequestDeviceTurnOn set, the BLE icon first asks to turn the device on.
        // Confirming starts the scan.
        activation.click(R.id.imgBleConnectionState)
        assertEquals(string(R.string.turn_on_device), dialog().message())
        dialog().click()
        // Advances looper time past the scan timeout plus a second, so the scan ends and the
        // device list dialog appears.
        looper.idleFor(Duration.ofMillis(BleConnectionActivity.BLE_SCAN_TIMEOUT + 1000))

        val found = dialog().findViewById<ListView>(R.id.deviceListView)
        assertEquals(CmaBlePeripheral.NAME, (found.adapter.getItem(0) as android.bluetooth.BluetoothDevice).name)
        // Picking the first found device starts the connection. The wait ends at the result
        // dialog.
        found.performItemClick(null, 0, 0L)
        idleUntil { dialog() is LottieDialog }

        assertEquals(string(R.string.successfully_connected), dialog().message())
        // The peripheral's address is saved as the paired CMA address.
        assertEquals(CmaBlePeripheral.ADDRESS, SharedPref.cmaPairedMacAddress)
        assertTrue(activation.isBleConnected())
        assertFalse(activation.isFinishing)
        // The battery level reaches the screen only after the connection, so this polls for it.
        idleUntil { activation.text(R.id.txtBatteryLevel) == "80%" }
        dialog().click()
        // Dismissing the connected dialog starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun bleScanEndsWithTheScreenThatStartedIt() {
        // Bluetooth is on, so the icon goes straight to the turn-on prompt and the scan.
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(true) }
        val screen = Robolectric.buildActivity(CmaDeviceActivationActivity::class.java).setup()
        looper.idle()
        screen.get().click(R.id.imgBleConnectionState)
        dialog().click() // the device is on: the scan starts
        // The scan registers exactly one LE scan callback.
        assertEquals(1, adapter.leScanCallbacks.size)
        screen.get().finish()
        // Destroying the screen must unregister it, leaving no callback behind.
        screen.pause().stop().destroy()
        assertTrue(adapter.leScanCallbacks.isEmpty())
    }

    @Test
    fun cmaActivationErrorsDeclinedBluetoothAndQrRoutes() {
        val activation = open(CmaDeviceActivationActivity::class.java)
        activation.click(R.id.btnSubmit)
        assertEquals(string(R.string.enter_serial_number), ShadowToast.getTextOfLatestToast())
        // A refused submit stores no device.
        assertNull(devices.getDeviceById(1L))

        // With Bluetooth off, the icon asks the system to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        activation.click(R.id.imgBleConnectionState)
        val request = shadowOf(activation).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // Declining the request must not immediately ask again.
        shadowOf(activation).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        looper.idle()
        assertNull(shadowOf(activation).nextStartedActivityForResult)
        // A new click asks again.
        activation.click(R.id.imgBleConnectionState)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activation).nextStartedActivityForResult.intent.action)

        val scanner = open(QrScannerActivity::class.java)
        // A CNDP-style code carries SN, ON and SSID. Its ON value is shown as the optic number.
        scanner.handleResult(Result("SN:CND05RC-J1-00008P,ON:FBB00047,SSID:CIDaa53d84e", null, null, BarcodeFormat.QR_CODE))
        assertEquals("FBB00047", next(CndpDeviceActivationActivity::class.java).text(R.id.txtOpticNumber))
        // The manual-input button skips the scan and opens the CNDP activation empty.
        open(QrScannerActivity::class.java).click(R.id.btnManualInput)
        next(CndpDeviceActivationActivity::class.java)

        val choice = open(DeviceSelectionActivity::class.java)
        // The two device-choice buttons lead to the CMA and CNDP activations respectively.
        choice.click(R.id.btnDermopicoDevice)
        next(CmaDeviceActivationActivity::class.java)
        open(DeviceSelectionActivity::class.java).click(R.id.btnDermoSmartDevice)
        next(CndpDeviceActivationActivity::class.java)
    }

    @Test
    fun j20DeviceManagerFromTheDebugLaunchersListsAndDeletes() {
        // An admin login, so MainActivity accepts the hidden gesture.
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        devices.insert(DeviceTable(type = DeviceType.CMA.id, bleId = "CMA_A"))
        // The second device is stored and selected; the first is stored only.
        storeDevice(DeviceTable(type = DeviceType.CMA.id, bleId = "CMA_B"))
        val main = open(MainActivity::class.java)
        // A press, a release at 50 ms and a second press at 120 ms. The test expects this to open
        // a list dialog whose first item leads to the device manager.
        for ((time, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 120L to MotionEvent.ACTION_DOWN)) {
            main.onTouchEvent(MotionEvent.obtain(0L, time, action, 10f, 10f, 0))
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)

        val manager = next(DeviceManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.epoxyRecyclerView)
        // The list's first child view, or null once the list is empty.
        fun firstRow(): View? = list.getChildAt(0)
        fun firstName() = firstRow()?.findViewById<TextView>(R.id.txtDeviceName)?.text?.toString()
        // The unselected device is listed first.
        idleUntil { firstName() == "CMA_A" }
        // Edit is clicked before delete; the delete must still bring up the remove_device dialog.
        firstRow()!!.findViewById<View>(R.id.imgEdit).performClick()
        firstRow()!!.findViewById<View>(R.id.imgDelete).performClick()
        assertEquals(string(R.string.remove_device), dialog().message())
        dialog().click()
        idleUntil { firstName() == "CMA_B" }
        // Deleting an unselected device keeps the selection.
        assertTrue(SharedPref.hasDeviceSelection())

        firstRow()!!.findViewById<View>(R.id.imgDelete).performClick()
        dialog().click()
        idleUntil { list.childCount == 0 }
        // Deleting the selected device clears the selection.
        assertFalse(SharedPref.hasDeviceSelection())
    }
}
