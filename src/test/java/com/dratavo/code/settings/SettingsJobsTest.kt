/*
 * Drives the settings screens under Robolectric: a test builds SettingsActivity, clicks one of its
 * buttons, checks the intent that click started, and opens the target activity from that intent.
 * Each test starts from cleared preferences with an admin logged in, and teardown clears the
 * preferences, SharedData and the database singleton so that no state leaks into later tests.
 * Saves, dialogs and handset calls post work to the main looper, so tests advance it with idle
 * before asserting. cndpDevice prepares a configured, selected handset, which the Wi-Fi band test
 * and the last part of the internet-option test build on.
 */
package com.dratavo.code.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dratavo.code.DratavoApplication
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.customer.UserRegistrationMainActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.setup.DeviceConfiguration
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.settings.professionaldevices.ProfessionalDevicesActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns
import java.io.File
import java.time.Duration
import java.util.Locale

/** J12-J16: the Settings screens, opened from SettingsActivity as the settings gate opens it. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()
    }

    /**
     * The Robolectric application, cast so that tests can run its onCreate again after changing
     * the selected device.
     */
    private val app = RuntimeEnvironment.getApplication() as DratavoApplication
    /**
     * A getter, not a stored value: closeDatabase destroys the singleton after each test, so each
     * read fetches the instance current at that moment, and the !! fails the test if there is
     * none.
     */
    private val db get() = AppDatabase.getInstance()!!

    @Before
    fun install() {
        // Each test begins with cleared preferences and an admin login, so the settings screens
        // never start from whatever an earlier test left behind.
        Host.install()
        SharedPref.clear()
        SharedPref.loginAdmin("counselor@example.com", 7, true)
    }

    @After
    fun closeDatabase() {
        // The preferences and SharedData outlive a test in this JVM: later tests start logged out.
        SharedPref.clear()
        SharedData.clearDeviceSelection()
        SharedData.logoutCustomer()
        SharedData.debugMode = false
        // The database is closed first and then dropped, so the next test's db getter reaches a
        // new instance rather than this one.
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Advances the paused main looper by virtual time, 500 ms by default, and runs the work posted
     * within it, such as dialogs and delayed callbacks; the real thread does not sleep.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the oldest activity start the application has recorded and removes it from the queue,
     * so the next call sees the one after it; the !! fails the test when nothing was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity!!

    /** Settings, then the button that opens the screen; returns the intent that it started. */
    private fun fromSettings(button: Int): Intent {
        // setup() takes the activity through create, start and resume, so the button's click
        // listener is in place before performClick.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(button).performClick()
        return started()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        // The target class is checked before the activity is built, so a wrong button fails here
        // with both class names instead of failing later on a cast.
        assertEquals(type.name, intent.component!!.className)
        // idle lets work posted during creation finish before the test touches the views.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Reads a view's text in the most recently shown dialog; it reads the message view by default,
     * and other ids read buttons such as the OK label.
     */
    private fun dialogText(id: Int = R.id.txtMessage) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /** A CND handset activated and selected, as CndpDeviceActivationActivity leaves it. */
    private fun cndpDevice(): DeviceTable {
        // The setup outcome is ignored here; the idle() that follows runs whatever the setup
        // posted to the main looper.
        DeviceConfiguration.setupHandset(object : DeviceConfiguration.DeviceConfigurationCallback {
            override fun onSetupHandsetSuccess() {}
            override fun onSetupHandsetError(errorCode: Int) {}
            override fun onSetupHandsetApModeSuccess() {}
            override fun onSetupHandsetApModeError(errorCode: Int) {}
        }, "OPT1")
        idle()
        // The row uses the same optic number, OPT1, as the setup call, and the value insert
        // returns is what selectDevice records.
        SharedPref.selectDevice(db.deviceDao().insert(DeviceTable(type = DeviceType.CND.id, ssid = "CID-0042", opticNumber = "OPT1")))
        // onCreate is run again so that SharedData.device holds the newly selected row when it is
        // returned.
        app.onCreate()
        return SharedData.device
    }

    @Test
    fun languageSavedAppliedAndTheLauncherRestartedInIt() {
        // Each language button paired with the code it must save; region variants take the form
        // language-region, so btn_zh_TW saves zh-TW.
        val codes = mapOf(R.id.btn_en to "en", R.id.btn_ko to "ko", R.id.btn_ja to "ja", R.id.btn_ru to "ru",
            R.id.btn_zh_CN to "zh-CN", R.id.btn_zh_TW to "zh-TW")
        for ((button, code) in codes) {
            // A new SettingsActivity and LanguageActivity are built each round, because saving
            // finishes the language screen.
            val language = open(LanguageActivity::class.java, fromSettings(R.id.btnLanguage))
            language.findViewById<View>(button).performClick()
            language.findViewById<View>(R.id.btnSave).performClick()
            assertEquals(code, SharedPref.selectedLanguage)
            val restart = started()
            assertEquals(MainActivity::class.java.name, restart.component!!.className)
            // The restart must carry FLAG_ACTIVITY_CLEAR_TASK so that the relaunched MainActivity
            // replaces the old task instead of stacking on it.
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertTrue(language.isFinishing)
            val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
            val locale = main.resources.configuration.locales[0]
            // Rebuilds the code from the applied locale: with no country it is just the language
            // (ko), otherwise language-country (zh with TW gives zh-TW), which must equal the
            // saved code.
            assertEquals(code, if (locale.country.isEmpty()) locale.language else "${locale.language}-${locale.country}")
            // The process default locale must have switched too, not only the activity's
            // configuration.
            assertEquals(locale, Locale.getDefault())
        }
    }

    @Test
    fun wifiBandSwitchedOnTheHandsetUpdatesTheDeviceOrShowsTheHandsetsError() {
        val device = cndpDevice()
        val options = open(GeneralOptionsActivity::class.java, fromSettings(R.id.btnGeneralSettings))
        // Spinner position 1 is saved as wifiFrequency 1 and turns CID-0042 into CID-0042-5G, both
        // in SharedData and in the database row.
        options.findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(1)
        options.findViewById<View>(R.id.btn_save).performClick()
        // idle lets the handset call's result reach the main looper before the assertions run.
        idle()
        assertEquals(1, SharedPref.wifiFrequency)
        assertEquals("CID-0042-5G", SharedData.device.ssid)
        assertEquals("CID-0042-5G", db.deviceDao().getDeviceById(device.id!!)!!.ssid)
        assertEquals("Saved successfully.", dialogText())
        // The success dialog's first button takes the user back to MainActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnFirst).performClick()
        assertEquals(MainActivity::class.java.name, started().component!!.className)

        val back = open(GeneralOptionsActivity::class.java, fromSettings(R.id.btnGeneralSettings))
        // Switching back to position 0 removes the suffix again.
        back.findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(0)
        back.findViewById<View>(R.id.btn_save).performClick()
        idle()
        assertEquals("CID-0042", db.deviceDao().getDeviceById(device.id!!)!!.ssid) // the name's own hyphen stays

        // Clearing OPT1's system file makes the next band switch fail, so the save shows the error
        // dialog and wifiFrequency stays 0 instead of becoming 1.
        JHandsetConfiguration.getInstance().clearSystemFile("OPT1")
        val again = open(GeneralOptionsActivity::class.java, fromSettings(R.id.btnGeneralSettings))
        again.findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(1)
        again.findViewById<View>(R.id.btn_save).performClick()
        idle()
        assertEquals("An error occurred. Please try again.", dialogText())
        assertEquals(0, SharedPref.wifiFrequency)
    }

    @Test
    fun debugLogWrittenAndMailedThroughTheFileProvider() {
        val debug = open(DebugActivity::class.java, fromSettings(R.id.btnDebug))
        debug.findViewById<View>(R.id.btnEmailLog).performClick()
        // The log is sent through a chooser that wraps an ACTION_SEND intent with a single
        // recipient and the log attached as a content URI.
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("logs@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        val uri = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dratavo.kiosk.myskin.fileprovider", uri.authority)
        // logcat.txt must exist in the activity's absolute directory, and the FileProvider must
        // map it to exactly the attached URI, so that the receiving app can read it through the
        // provider's authority.
        val file = File(debug.getAbsoluteDir(debug, null), "logcat.txt")
        assertTrue(file.exists())
        assertEquals(uri, FileProvider.getUriForFile(debug, uri.authority!!, file))
    }

    @Test
    fun professionalDevicePagesAndUpgradeLinks() {
        val pages = open(ProfessionalDevicesActivity::class.java, fromSettings(R.id.btnProfessionalDevices))
        val name = pages.findViewById<TextView>(R.id.txtDeviceName)
        val next = pages.findViewById<Button>(R.id.btnNextDevice)
        val names = mutableListOf(name.text.toString())
        // Two clicks after the first page cover all three pages; after the third page the next
        // button is disabled.
        repeat(2) { next.performClick(); names += name.text.toString() }
        assertEquals(listOf(app.getString(R.string.dermopico), app.getString(R.string.dermosmart), app.getString(R.string.wayskin)), names)
        assertFalse(next.isEnabled)
        // Both links open as plain view intents, read through dataString; the settings Upgrade
        // button opens the same contact address.
        pages.findViewById<View>(R.id.btnLearnMore).performClick()
        assertEquals("https://vendor.example/full-facial-analysis-myskin-choice", started().dataString)
        pages.findViewById<View>(R.id.btnUpgrade).performClick()
        assertEquals("https://vendor.example/contact-us", started().dataString)

        val upgrade = fromSettings(R.id.btnUpgrade)
        assertEquals(Intent.ACTION_VIEW, upgrade.action)
        assertEquals("https://vendor.example/contact-us", upgrade.dataString)
    }

    @Test
    fun internetOptionSavedInSettingsIsWhatTheNetworkScreensUse() {
        // A CMA device is selected and loaded into SharedData through onCreate, and debugMode is
        // turned on before SettingsActivity is built.
        SharedPref.selectDevice(db.deviceDao().insert(DeviceTable(type = DeviceType.CMA.id, ssid = "CMA_1")))
        app.onCreate()
        SharedData.debugMode = true
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.btnInternetConnection).performClick()
        // The internet-connection dialog's OK button shows the save label.
        assertEquals(app.getString(R.string.save), dialogText(R.id.btnOK))
        ShadowDialog.getLatestDialog().run {
            // Choosing Wi-Fi is stored as InternetConnectionPreference.NONE, and the ticked box
            // sets showInternetConnectionOptions.
            findViewById<View>(R.id.btnWifi).performClick()
            findViewById<CheckBox>(R.id.chkShowInternetConnectionOptions).isChecked = true
            findViewById<View>(R.id.btnOK).performClick()
        }
        assertEquals(InternetConnectionPreference.NONE, SharedPref.getInternetConnectionPref())
        assertTrue(SharedPref.showInternetConnectionOptions)

        // Router Wi-Fi only, none connected: the user is sent to the Wi-Fi settings.
        val screen = Robolectric.buildActivity(UserRegistrationMainActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.imgWifiConnectionState).performClick()
        assertEquals("Please connect to your router Wi-Fi in the Wi-Fi settings.", dialogText())

        // Mobile data allowed: the internet probe (pointed at this machine) finds the internet.
        SharedPref.setInternetConnectionPreference(InternetConnectionPreference.ALLOW_MOBILE_DATA)
        screen.findViewById<View>(R.id.imgWifiConnectionState).performClick()
        idle(3000)
        // Runs up to 100 rounds of a 50 ms real sleep plus 50 ms of looper time, about five
        // seconds in all, and stops early once any toast has been shown.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(50); idle(50) } } // the probe answers from its own thread
        assertEquals(app.getString(R.string.internet_detected), ShadowToast.getTextOfLatestToast())

        // CNDP handset in device mode with a customer logged in: the handset's Wi-Fi is required.
        cndpDevice()
        SharedPref.loginCustomer(2, 2, true)
        val options = open(GeneralOptionsActivity::class.java, fromSettings(R.id.btnGeneralSettings))
        // The same connection-state icon on GeneralOptionsActivity now asks for the handset Wi-Fi
        // instead of the router's.
        options.findViewById<View>(R.id.imgWifiConnectionState).performClick()
        assertEquals("Please connect to the handset Wi-Fi in the Wi-Fi settings.", dialogText())
    }
}
