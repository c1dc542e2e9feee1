/*
 * Tests the customer side of the app under Robolectric, starting from its launcher screen. It
 * covers looking up an existing customer by email or mobile, refusing unknown or offline lookups,
 * walking the registration wizard page by page, and listing, searching and deleting customers from
 * Settings. Every test first calls behindLicence, which signs a counselor up and in through
 * DratavoLoginAPI, initializes DratavoCRMAPI, and stores and selects a CMA device. install and
 * closeDatabase reset the preferences, SharedData, the three API singletons and the database
 * around each test. Screens are reached by building the activity the previous one started, and
 * asynchronous answers are awaited through request's latch or idleUntil's polling.
 */
package com.dratavo.code.customer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.crm.CustomerManagementActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.CounselorAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.DratavoAuthAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandIns
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** J8, J9 and J11: customer lookup, the registration wizard and Settings > CRM, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class CustomerJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()

        /**
         * Holds the class names that count as "an analysis started". Tests check a started
         * intent's component against this set, so an analysis screen missing from it makes those
         * assertions fail.
         */
        val ANALYSIS_SCREENS = setOf("com.dratavo.code.cmaanalysis.CmaActivity", "com.dratavo.code.cndpanalysis.CameraActivity",
            "com.dratavo.code.ffaanalysis.CameraActivity", "com.dratavo.code.ffaanalysis.FfaActivity")
    }

    /**
     * The cast fails with ClassCastException if the application Robolectric builds is not a
     * DratavoApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as DratavoApplication
    /**
     * This is a getter, not a stored value, so every access asks AppDatabase for its current
     * instance. The !! fails the test at once if there is none.
     */
    private val db get() = AppDatabase.getInstance()!!
    /**
     * This is read through getInstance on each use, after install has set the instance field to
     * null.
     */
    private val login get() = DratavoLoginAPI.getInstance()

    @Before
    fun install() {
        Host.install()
        // Clearing the preferences and nulling the three API instances keeps login and CRM state
        // from an earlier test from carrying over. behindLicence initializes the APIs again.
        SharedPref.clear()
        DratavoLoginAPI.instance = null
        DratavoCRMAPI.instance = null
        DratavoAuthAPI.instance = null
    }

    @After
    fun closeDatabase() {
        // The preferences and SharedData outlive a test in this JVM: later tests start logged out.
        SharedPref.clear()
        SharedData.clearDeviceSelection()
        SharedData.logoutCustomer()
        SharedData.debugMode = false
        // The ?. skips close when getInstance yields null. destroyInstance then runs in either
        // case.
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    /** Waits for the one answer of a login/CRM request and returns its success result. */
    private fun request(send: (ResponseCallback<Any?>) -> Unit): Any? {
        // A count of one lets whichever of onSuccess, onFailure or onError comes first release the
        // await below.
        val done = CountDownLatch(1)
        // Written from the callback, possibly on another thread. countDown before await gives the
        // happens-before edge that makes the value visible after await returns.
        var answer: Any? = null
        send(object : ResponseCallback<Any?> {
            // onDidStart does not count down, so only a final answer ends the wait.
            override fun onDidStart() {}
            override fun onSuccess(result: Any?) { answer = result; done.countDown() }
            // Failures and errors come back as strings prefixed "failure " or "error ". Callers
            // can then tell them from a success, as the CRM test does with startsWith("error").
            override fun onFailure(result: Any?) { answer = "failure $result"; done.countDown() }
            override fun onError(result: Any?) { answer = "error $result"; done.countDown() }
        })
        // await returns false after 30 seconds with no answer, so the test fails here instead of
        // hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return answer
    }

    /** A counselor signed up and logged in on the stand-ins as the login screen does, and a CMA device
     *  stored and selected as activation would (behind the licence check). */
    private fun behindLicence(): Int {
        // nanoTime makes each signup email unique, so a second test in this JVM does not sign up
        // an address already on the server.
        val email = "counselor${System.nanoTime()}@example.com"
        login.initialize(app, 51, UserType.COUNSELOR, ServerType.EUROPE)
        // The signup answer is not checked; only its arrival is awaited before the login.
        request { login.requestSignup(it, RequestLoginInfo.builder().email(email).password("pw").build()) }
        // A failed login returns a "failure …" or "error …" string, and this cast then throws
        // ClassCastException, failing the test.
        val account = request { login.requestLogin(it, email, "pw") } as CounselorAccount
        SharedPref.loginAdmin(email, account.account_id, true)
        // Must follow the login, since it passes login.accountID, which the login sets.
        DratavoCRMAPI.getInstance().initialize(app, login.accountID, ServerType.EUROPE)
        // insert returns the new row's id, which becomes the selected device.
        SharedPref.selectDevice(db.deviceDao().insert(DeviceTable(type = DeviceType.CMA.id, ssid = "CMA_1")))
        // Re-runs the application's onCreate now that the preferences hold the logged-in admin and
        // the selected device.
        app.onCreate()
        // The account id is used as counselor_id when the CRM test registers customers.
        return account.account_id
    }

    /**
     * Advances the main looper's clock by 500 ms, running every task posted or due in that window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Unlike idle, this does not advance the clock. Each round runs the tasks due now and then
     * sleeps 20 ms so background threads can post their answers, until done holds or 30 wall-clock
     * seconds pass.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * nextStartedActivity removes the intent it returns from Robolectric's queue, so each started
     * activity is seen once. The !! fails when nothing was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity!!

    /** Opens the activity that the last one started, as the system would. */
    private fun <T : Activity> next(type: Class<T>): ActivityController<T> {
        // Consumes the intent and checks it names the expected class before building the activity
        // from it, so its extras reach the new screen.
        val intent = started()
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    private fun launcherStart(): UserRegistrationMainActivity {
        // The start screen is whatever the manifest marks as the launcher, not a class named here.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws if the launcher class is not an Activity. setup runs it through
        // create, start and resume.
        val main = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        idle()
        main.findViewById<Button>(R.id.btnStart).performClick()
        return next(UserRegistrationMainActivity::class.java).get()
    }

    /**
     * Throws if no dialog was shown or the latest one has no txtMessage view.
     */
    private fun latestMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString()

    private fun UserRegistrationMainActivity.lookUp(key: String) {
        // Chooses the existing-customer path before the key is typed and the connect button sends
        // it. idle then lets the lookup's posted work finish.
        findViewById<Button>(R.id.btnYesExisting).performClick()
        findViewById<EditText>(R.id.etEmailPhone).setText(key)
        findViewById<Button>(R.id.btnConnectUser).performClick()
        idle()
    }

    /**
     * Fields are derived from the list position i. Index 0 gets mobile "+4470000000" and crmId
     * 100, and index 1 gets "+4470000001" and crmId 101.
     */
    private fun customers(vararg names: String) = db.customerDao().insertAll(names.mapIndexed { i, name ->
        CustomerTable(firstName = name, lastName = "Doe", email = "${name.lowercase()}@example.com", mobile = "+447000000$i", crmId = 100 + i)
    })

    @Test
    fun existingCustomerFoundByEmailOrPhoneIsLoggedInAndTheAnalysisStarts() {
        behindLicence()
        customers("Ann", "Bob")
        // The second key is only part of a mobile number. "70000001" is contained in the second
        // row's "+4470000001" but not in the first row's "+4470000000", so it matches one
        // customer.
        for ((key, name) in listOf("ann@example.com" to "Ann", "70000001" to "Bob")) {
            val lookup = launcherStart()
            lookup.lookUp(key)
            assertEquals(name, SharedData.customer.firstName)
            assertEquals(SharedData.customer.id, SharedPref.loggedInCustomerId)
            // The started intent is consumed here, so the next round's launcherStart sees only its
            // own.
            assertTrue(started().component!!.className in ANALYSIS_SCREENS)
            assertTrue(lookup.isFinishing)
            // Logs the customer out so the next round starts from the lookup again.
            SharedPref.logoutCustomer()
        }
    }

    @Test
    fun lookupNotFoundOrOfflineStartsNoAnalysis() {
        behindLicence()
        customers("Ann")
        launcherStart().lookUp("nobody@example.com")
        // The not-found message must be on the latest dialog, and nobody may be logged in after
        // it.
        assertEquals("User not found.", latestMessage())
        assertFalse(SharedPref.isCustomerLoggedIn())

        // Found, but only router Wi-Fi is allowed and none is connected: a return from the network
        // settings does not start the analysis while the network is still down.
        SharedPref.setInternetConnectionPreference(InternetConnectionPreference.NONE)
        // Built directly instead of from the launcher, so the controller can drive pause and
        // resume below.
        val controller = Robolectric.buildActivity(UserRegistrationMainActivity::class.java).setup()
        controller.get().lookUp("ann@example.com")
        assertTrue(SharedPref.isCustomerLoggedIn())
        // Pausing and resuming stands for the user returning from the network settings.
        controller.pause().resume()
        idle()
        // Drains every queued intent, including any started before the pause, and fails if any of
        // them names an analysis screen. The loop ends at the first null.
        while (true) {
            val intentStarted = shadowOf(app).nextStartedActivity ?: break
            assertFalse(intentStarted.component?.className in ANALYSIS_SCREENS)
        }
        assertFalse(controller.get().isFinishing)
    }

    /**
     * Idles first so the current page's fragment is attached. The lookup relies on
     * FragmentStateAdapter tagging each page "f" plus its item id, which equals the position
     * unless the adapter overrides getItemId.
     */
    private fun FragmentActivity.page(): View {
        idle()
        val pager = findViewById<ViewPager2>(R.id.viewPager)
        return supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.requireView()
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Fills the contact fields, ticks the consent box and presses Next on whichever page is
     * current.
     */
    private fun UserRegistrationActivity.firstPage(email: String, mobile: String) = page().run {
        findViewById<EditText>(R.id.txtEmail).setText(email)
        findViewById<EditText>(R.id.txtMobile).setText(mobile)
        click(R.id.cbIagree)
        click(R.id.btnNext)
        idle()
    }

    @Test
    fun registrationWizardRegistersInTheCrmStoresLogsInAndStartsTheAnalysis() {
        behindLicence()
        launcherStart().findViewById<Button>(R.id.btnNoExisting).performClick()
        val wizard = next(UserRegistrationActivity::class.java).get()
        val pager = wizard.findViewById<ViewPager2>(R.id.viewPager)

        wizard.firstPage("new@example.com", "70001234")
        // Item 1 means the first page was accepted and the pager moved on.
        assertEquals(1, pager.currentItem)
        wizard.page().run { click(R.id.female); click(R.id.btnNext) }
        // Born on this day 32 years ago: 32 today.
        val born = LocalDate.now().minusYears(32)
        wizard.page().run {
            // DatePicker months are zero-based, so a March date, whose monthValue is 3, is passed
            // as 2.
            findViewById<DatePicker>(R.id.datePicker).updateDate(born.year, born.monthValue - 1, born.dayOfMonth)
            click(R.id.btnNext)
        }
        wizard.page().run { click(R.id.btnCaucasian); click(R.id.btnNext) }
        wizard.page().run { click(R.id.btnSG3); click(R.id.btnNext) }
        // The CRM registration answers asynchronously. The wizard has finished it only once a
        // customer is logged in and the pager shows item 5.
        idleUntil { SharedPref.isCustomerLoggedIn() && pager.currentItem == 5 }

        val row = db.customerDao().getCustomerById(SharedPref.loggedInCustomerId)!!
        assertEquals("new@example.com", row.email)
        // Only a leading "+" and the typed digits are required; the country prefix between them is
        // not pinned.
        assertTrue(row.mobile.endsWith("70001234") && row.mobile.startsWith("+"))
        // LocalDate.toString gives the ISO form yyyy-MM-dd, which must match the stored birthDate
        // exactly.
        assertEquals(born.toString(), row.birthDate)
        assertEquals(32, SharedData.customer.age)
        assertEquals(listOf(row.gender, row.ethnicity, row.skinColor), listOf(SharedData.customer.gender, SharedData.customer.ethnicity, SharedData.customer.skinColor))
        assertTrue(row.crmId > 0 && row.crmId == SharedPref.loggedInCustomerCRMId)
        // Asks the CRM itself for the new customer. Any answer other than an "error …" string
        // counts as found.
        val crm = request { DratavoCRMAPI.getInstance().requestB2BGetCustomer(it, row.crmId) }
        assertFalse(crm.toString().startsWith("error"))

        // The last page has its own consent box, and its Next starts the analysis and finishes the
        // wizard.
        wizard.page().run { click(R.id.cbIagree); click(R.id.btnNext) }
        assertTrue(started().component!!.className in ANALYSIS_SCREENS)
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun registrationRefusesAnInvalidContactAndAnExistingEmail() {
        behindLicence()
        customers("Ann")
        launcherStart().findViewById<Button>(R.id.btnNoExisting).performClick()
        val wizard = next(UserRegistrationActivity::class.java).get()
        // Both contacts are invalid here: the email has no @ and "12" is too short for a mobile
        // number.
        wizard.firstPage("not-an-email", "12")
        assertEquals("Please enter a valid email address or mobile number.", latestMessage())
        // The email belongs to the row inserted above, so the wizard refuses it with an empty
        // mobile.
        wizard.firstPage("ann@example.com", "")
        assertEquals("This user already exists.", latestMessage())
        // Neither refusal may move the pager off its first page.
        assertEquals(0, wizard.findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    @Test
    fun crmCustomersListedSearchedShownAndDeleted() {
        // The counselor's account id, so the CRM customers below belong to this counselor.
        val counselor = behindLicence()
        // Each registration's success result is the new CRM id. A failure string makes the Int
        // cast throw.
        val crmIds = listOf("Ann", "Bob").map { name ->
            request {
                DratavoCRMAPI.getInstance().requestB2BRegisterCustomer(it, RequestB2BCustomerInfo.builder().license_version_id(6)
                    .counselor_id(counselor).name(name).surname("Doe").email("${name.lowercase()}@example.com").gender(2).birth("1990-01-02")
                    .age(30).ethnicity_id(1).skin_color_group_id(2).phone("+44123$name").address("").city("").state("").notes("").build())
            } as Int
        }
        // Local rows mirror the CRM customers with the same crmIds, names and mobiles ("+44123"
        // plus the first name).
        db.customerDao().insertAll(crmIds.mapIndexed { i, crmId ->
            CustomerTable(firstName = listOf("Ann", "Bob")[i], lastName = "Doe", email = listOf("ann", "bob")[i] + "@example.com",
                mobile = "+44123" + listOf("Ann", "Bob")[i], crmId = crmId)
        })
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<Button>(R.id.btnCRM).performClick()
        val crm = next(CustomerManagementActivity::class.java).get()
        val list = crm.findViewById<RecyclerView>(R.id.recyclerCustomers)
        // Reads the adapter afresh each call, so it reflects the current search.
        fun rows() = list.adapter!!.itemCount
        assertEquals(2, rows())

        val bob = db.customerDao().getCustomerByEmail("bob@example.com")!!
        // Each search mode gets a partial key: the local id as text, the first name, a fragment of
        // the mobile, and the start of the email. Each must leave exactly one row. The key doubles
        // as the assertion message, so a failure names the mode.
        for ((radio, text) in listOf(R.id.rbSearchId to bob.id.toString(), R.id.rbSearchName to "Bob", R.id.rbSearchMobile to "123Bob",
                R.id.rbSearchEmail to "bob@")) {
            crm.findViewById<View>(radio).performClick()
            crm.findViewById<EditText>(R.id.edtSearch).setText(text)
            crm.findViewById<View>(R.id.btnSearch).performClick()
            idle()
            assertEquals(text, 1, rows())
        }
        // The list has no size in the test window. Measuring and laying it out at 1000 by 1000
        // creates the view holder that findViewHolderForAdapterPosition needs, which would
        // otherwise be null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The row shows the first and last names joined by a space.
        assertEquals("Bob Doe", row.findViewById<TextView>(R.id.tvName).text.toString())
        row.findViewById<View>(R.id.ivDetails).performClick()
        assertTrue(latestMessage().contains("bob@example.com"))

        row.findViewById<View>(R.id.ivDelete).performClick()
        // btnFirst confirms the delete on the dialog that the delete icon opened.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        // The local delete happens off the main thread, so this waits until one row remains.
        idleUntil { db.customerDao().getAll().size == 1 }
        idle()
        // The list still applies the last search, which matched only the deleted customer. It
        // shows no rows even though the other customer is still in the table.
        assertEquals(0, rows())
        // The CRM no longer knows the deleted customer's crmId and answers with an error.
        assertTrue(request { DratavoCRMAPI.getInstance().requestB2BGetCustomer(it, bob.crmId) }.toString().startsWith("error"))
    }
}
