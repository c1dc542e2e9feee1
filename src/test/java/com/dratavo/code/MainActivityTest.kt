/*
 * Robolectric tests of the launcher screen. Each test opens it through the package's launch
 * intent, with preferences cleared, debug mode off and Wi-Fi faked to a router SSID. They cover
 * the redirect to the admin login, the disclaimer shown for a missing permission, and the hidden
 * seven-tap debug switch. They also cover the long-press and double-tap menus on the version
 * label, customer login and logout through the profile icon, and how the title and buttons follow
 * the admin and the selected device. The database singleton is closed and dropped after each test.
 */
package com.dratavo.code

import android.app.Activity
import android.Manifest
import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.device.manager.DeviceManagerActivity
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedData
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertSame
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.app.Application
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.admin.AdminLoginActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.SharedPref
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWifiInfo

/** The kiosk is on a router's Wi-Fi (WifiStatus keeps the WifiManager it was made with). */
fun onRouterWifi(app: Application) {
    // Reads WifiStatus's static wifiManager by reflection and fakes the connection on it and on
    // the application's manager; the set keeps one entry when both are the same object.
    val status = WifiStatus::class.java.getDeclaredField("wifiManager").apply { isAccessible = true }.get(null) as WifiManager
    for (manager in setOf(app.getSystemService(WifiManager::class.java), status)) {
        shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("HomeRouter") })
    }
}

/** The launcher screen, opened as the system opens it: the manifest's launcher intent. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication() as DratavoApplication

    @Before
    fun install() {
        // Clears preferences so no admin or customer login carries over from an earlier test.
        SharedPref.clear()
        SharedData.debugMode = false
        Host.install()
        onRouterWifi(app)
    }

    @After
    fun closeDatabase() {
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    private fun launch(): ActivityController<out Activity> {
        // Uses the manifest's launcher entry instead of naming the activity; the !! fails the test
        // when none is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() drives the activity through create, start and resume, and idling the main looper
        // then runs whatever those steps posted.
        return Robolectric.buildActivity(activity, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun Activity.button(id: Int) = findViewById<Button>(id)

    /**
     * Returns null when nothing was started; each call takes the next started intent off the
     * queue.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun withNoAdminLoggedInTheLoginScreenOpensInFrontOfTheFreeVersion() {
        val main = launch().get()
        assertTrue(main is MainActivity)
        assertEquals("Free version", main.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Ver.1.4.8.0", main.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertFalse(main.button(R.id.btnStart).isEnabled)
        // With no admin logged in, the screen opens the admin login and finishes itself.
        assertEquals(AdminLoginActivity::class.java.name, nextStarted())
        assertTrue(main.isFinishing)
        // Folder creation is awaited by polling every 20 ms for up to 30 s until every path in
        // Constants.PATH_LIST is a directory.
        val end = System.currentTimeMillis() + 30_000
        while (!Constants.PATH_LIST.all { File(it).isDirectory }) {
            assertTrue("folders", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun withAPermissionMissingTheDisclaimerIsShownAndItsOkOpensTheLogin() {
        // Denying the camera makes the screen request permissions and show the disclaimer.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val main = launch().get()
        assertTrue(Manifest.permission.CAMERA in shadowOf(main).lastRequestedPermission.requestedPermissions)
        // Nothing is started while the disclaimer is up; the login opens only after its first
        // button.
        assertNull(nextStarted())
        val disclaimer = ShadowDialog.getLatestDialog()
        assertEquals("Disclaimer", disclaimer.findViewById<TextView>(R.id.txtTitle).text.toString())
        disclaimer.findViewById<View>(R.id.btnFirst).performClick()
        assertEquals(AdminLoginActivity::class.java.name, nextStarted())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Seven taps on viewDebug, each within a second, a second after the last ones (the count runs on the wall clock). */
    private fun Activity.sevenTaps() {
        Thread.sleep(1000)
        // The seven clicks run back to back, so all of them fall within one second.
        repeat(7) { findViewById<View>(R.id.viewDebug).performClick() }
        idle()
    }

    private fun answer(password: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        (shadowOf(dialog).view as EditText).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun sevenTapsAndThePasswordTurnDebugModeOnWithHistoryAndSevenMoreTurnItOff() {
        // A logged-in admin keeps the main screen from redirecting to the login.
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        val main = launch().get()
        val history = main.button(R.id.btnHistory)
        main.sevenTaps()
        // A wrong password leaves debug mode off and the history button hidden.
        answer("wrong")
        assertFalse(SharedData.debugMode)
        assertEquals(View.GONE, history.visibility)
        main.sevenTaps()
        answer("magnify")
        assertTrue(SharedData.debugMode)
        assertEquals(View.VISIBLE, history.visibility)
        // Keeps the password dialog so the next check can prove that turning debug mode off asks
        // nothing.
        val asked = ShadowAlertDialog.getLatestAlertDialog()
        main.sevenTaps()
        // The latest dialog being unchanged shows the third series turned debug mode off without a
        // new password prompt.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(SharedData.debugMode)
        assertEquals(View.GONE, history.visibility)
    }

    @Test
    fun aLongPressOpensTheSettingsEditorAndADoubleTapTheLaunchers() {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        val main = launch().get()
        // The touches land 2 px inside the top-left corner of the version label, in window
        // coordinates.
        val at = IntArray(2).also { main.findViewById<View>(R.id.txtVersion).getLocationInWindow(it) }
        fun touch(action: Int, down: Long, time: Long) =
            main.dispatchTouchEvent(MotionEvent.obtain(down, time, action, at[0] + 2f, at[1] + 2f, 0))
        var t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, t, t)
        // Holding the press for one second of looper time counts as a long press and opens the
        // settings editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Select a setting to change", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        t = SystemClock.uptimeMillis()
        // Ends the long press, with its down time set 1000 ms earlier.
        touch(MotionEvent.ACTION_UP, t - 1000, t)
        // A tap (down at +100, up at +150) followed by a second down at +250, 100 ms after that
        // up, forms the double tap that opens the launcher list.
        touch(MotionEvent.ACTION_DOWN, t + 100, t + 100)
        touch(MotionEvent.ACTION_UP, t + 100, t + 150)
        touch(MotionEvent.ACTION_DOWN, t + 250, t + 250)
        val launchers = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Select activity to launch", shadowOf(launchers).title)
        // The first entry of the launcher list starts the device manager.
        shadowOf(launchers).clickOnItem(0)
        assertEquals(DeviceManagerActivity::class.java.name, nextStarted())
    }

    @Test
    fun theProfileIconLogsAStoredCustomerInByMobileOrEmailAndLogsThemOut() {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        val customers = AppDatabase.getInstance()!!.customerDao()
        // A second customer ensures the lookup must pick the matching row rather than any stored
        // one.
        customers.insert(CustomerTable(firstName = "Bo", email = "bo@example.com", mobile = "01033334444"))
        val id = customers.insert(CustomerTable(firstName = "Ann", email = "ann@example.com", mobile = "01011112222", crmId = 3))
        val main = launch().get()
        val profile = main.findViewById<View>(R.id.imgProfile)
        // Logs in once by mobile and once by email typed in different case, so the email match has
        // to ignore case.
        for (entry in listOf("01011112222", "ANN@example.com")) {
            profile.performClick()
            idle()
            assertEquals("Log in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
            answer(entry)
            assertEquals(id, SharedPref.loggedInCustomerId)
            assertEquals(3, SharedPref.loggedInCustomerCRMId)
            assertEquals("Ann", SharedData.customer.firstName)

            // Clicking the icon while a customer is logged in asks to log out instead of to log
            // in.
            profile.performClick()
            idle()
            val confirm = ShadowDialog.getLatestDialog()
            assertEquals("Log out?", confirm.findViewById<TextView>(R.id.txtMessage).text.toString())
            confirm.findViewById<View>(R.id.btnFirst).performClick()
            assertFalse(SharedPref.isCustomerLoggedIn())
            assertEquals(0L, SharedData.customer.id)
            assertEquals("Logged out.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun theProfileIconRefusesAnUnknownOrEmptyEntry() {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        val main = launch().get()
        // An unknown number and a single space each bring their own refusal, and the space counts
        // as an empty entry.
        for ((entry, refusal) in listOf("01099999999" to "User not found.", " " to "Email or phone number is required.")) {
            main.findViewById<View>(R.id.imgProfile).performClick()
            idle()
            answer(entry)
            assertEquals(refusal, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString())
            assertFalse(SharedPref.isCustomerLoggedIn())
        }
    }

    @Test
    fun theDashboardIsHiddenAlsoWhenThePermissionSetupRunsAfterTheScreenIsDrawn() {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        // the background threads are busy until the launcher is drawn
        val threads = maxOf(2, Runtime.getRuntime().availableProcessors())
        val started = CountDownLatch(threads)
        val busy = CountDownLatch(1)
        repeat(threads) { GlobalScope.launch(Dispatchers.Default) { started.countDown(); busy.await() } }
        // Waits until every blocker is actually running before the screen is launched.
        started.await()
        val main = launch().get()
        // Lets 100 ms of main-looper time pass so the screen is drawn while background work is
        // still stalled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Releases the workers, so the permission setup runs only after drawing.
        busy.countDown()
        // Polls for up to 10 s, idling the main looper so that UI updates posted from the
        // background are applied.
        val end = System.currentTimeMillis() + 10_000
        while (main.findViewById<View>(R.id.rootRight).visibility != View.GONE) {
            assertTrue("dashboard", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun withAnAdminStartAndHistoryFollowTheAdminAndTheTitleTheSelectedDevice() {
        SharedPref.loginAdmin("counselor@example.com", 7, true)
        val id = AppDatabase.getInstance()!!.deviceDao().insert(DeviceTable(type = DeviceType.CMA.id, ssid = "CMA_1"))
        SharedPref.selectDevice(id)
        // Runs onCreate again so the application loads the new device selection.
        app.onCreate()

        val controller = launch()
        val main = controller.get()
        assertEquals("Professional analysis\nDermopico", main.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertTrue(main.button(R.id.btnStart).isEnabled)
        assertTrue(main.button(R.id.btnHistory).isEnabled)
        // History is enabled but stays hidden while debug mode is off.
        assertEquals(View.GONE, main.button(R.id.btnHistory).visibility)
        assertNull(nextStarted())

        SharedPref.logoutAdmin()
        // Pausing and resuming makes the screen check the admin again, which disables both buttons
        // and reopens the login.
        controller.pause().resume()
        assertFalse(main.button(R.id.btnStart).isEnabled)
        assertFalse(main.button(R.id.btnHistory).isEnabled)
        assertEquals(AdminLoginActivity::class.java.name, nextStarted())
    }
}
