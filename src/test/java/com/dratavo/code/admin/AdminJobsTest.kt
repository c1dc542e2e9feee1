/*
 * Drives the counselor's account screens end to end under Robolectric: login, forgotten password,
 * sign-up with its two agreements, the settings password gate, the profile view and editor, the
 * password change and the profile image picker. Each test makes a new counselor account on the
 * login server through the SDK, starts from the launcher's intent, follows every screen the app
 * starts with next(), and answers each message dialog with message(). Servers start once for the
 * class, SharedPref is cleared before each test and the Room database is closed and dropped after
 * it. Between steps, idle() and await() run the main looper so that callbacks and screen work land
 * before anything is asserted.
 */
package com.dratavo.code.admin

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.dialog.BaseDialog
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CounselorInfo
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.CounselorAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import launcher.Host
import com.dratavo.code.onRouterWifi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/**
 * The counselor's jobs, J3-J7 of JOBS.md, through the screens from the launcher, against the login
 * and CRM stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {
    /**
     * The Robolectric application; its shadow records every activity the app starts, and next()
     * takes them from there.
     */
    private val app = RuntimeEnvironment.getApplication()

    companion object {
        private var accounts = 0

        // Runs once before any test, because every test signs up or logs in against these servers.
        @BeforeClass
        @JvmStatic
        fun startServers() = StandIns.start()
    }

    @Before
    fun install() {
        // Cleared before each test so no login or counselor id left by an earlier test reaches
        // checks such as isAdminLoggedIn.
        SharedPref.clear()
        Host.install()
        onRouterWifi(app)
    }

    @After
    fun closeDatabase() {
        // The safe call skips closing when getInstance returns null; destroyInstance then runs
        // either way.
        AppDatabase.getInstance()?.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Robolectric holds main-looper work until asked; this runs everything queued there now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls done() about every 20 ms for up to 30 seconds, running the main looper between polls
     * so results posted from other threads arrive; after the deadline the assertion fails with a
     * message naming what.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // The deadline is checked before each idle, so done() is always tried once more after
            // the last idle and sleep.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(20)
        }
    }

    /** The screen the app opens next (passing over the others it opened before), set up as the system does. */
    private fun <T : Activity> next(type: Class<T>): T {
        // Holds the last intent read, so the intent that matched is the one the activity is built
        // with.
        var intent: Intent? = null
        await(type.simpleName) {
            // Reading nextStartedActivity takes the intent off the queue, so screens started
            // before the wanted one are read and dropped until its class name matches.
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.className == type.name
        }
        // setup() runs create, start and resume as the system would; the idle afterwards lets work
        // posted during start-up finish.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /**
     * Only sets the text and does not idle; the click that follows does.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The text of the message dialog the app shows next; its OK button is then pressed. */
    private fun message(): String {
        // Only a showing BaseDialog with a txtMessage view matches, so any other dialog shown
        // meanwhile is passed over until the message arrives.
        await("a message") { ShadowDialog.getLatestDialog().let { it is BaseDialog && it.isShowing && it.findViewById<View>(R.id.txtMessage) != null } }
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.txtMessage).text.toString()
        // Pressing btnFirst closes the dialog, and the idle lets whatever that press starts run
        // before the text is returned.
        dialog.findViewById<View>(R.id.btnFirst).performClick()
        idle()
        return text
    }

    /**
     * Makes a callback call blocking: the callback puts its outcome in the queue and poll waits up
     * to 30 seconds on the test thread. onFailure and onError both count as refused and fail the
     * assertion with the result; a timeout makes poll return null and the !! throw. The cast to T
     * is unchecked, so a wrong T fails only where the value is used.
     */
    private fun <T> call(request: (ResponseCallback<Any?>) -> Unit): T {
        val answer = LinkedBlockingQueue<Pair<Boolean, Any?>>()
        request(object : ResponseCallback<Any?> {
            override fun onDidStart() {}
            override fun onSuccess(result: Any?) { answer.put(true to result) }
            override fun onFailure(result: Any?) { answer.put(false to result) }
            override fun onError(result: Any?) { answer.put(false to result) }
        })
        val (ok, result) = answer.poll(30, TimeUnit.SECONDS)!!
        assertTrue("refused: $result", ok)
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** A counselor account made on the login server as sign-up makes it: its email and id. */
    private fun account(password: String = "secret1"): Pair<String, Int> {
        // The counter goes up before use, so no two calls in a run share an email.
        val email = "admin${++accounts}@kiosk.example"
        // The same login instance is taken again by getInstance in the sign-up test, where it is
        // used without being initialized again.
        val login = DratavoLoginAPI.getInstance().apply { initialize(app, 51, UserType.COUNSELOR, ServerType.EUROPE) }
        val info = RequestLoginInfo.builder().email(email).password(password).build()
        // Only the account_id of the returned CounselorAccount is kept, paired with the email
        // used.
        return email to call<CounselorAccount> { login.requestSignup(it, info) }.account_id
    }

    /** The login screen in front of the launcher, as a fresh start shows it. */
    private fun loginScreen(): AdminLoginActivity {
        // The launcher's intent, as the system would start the app; MainActivity then starts the
        // login screen, which next() picks up.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return next(AdminLoginActivity::class.java)
    }

    /**
     * Returns only after a successful login starts MainActivity; a refused login leaves next() to
     * time out.
     */
    private fun logIn(email: String, password: String = "secret1"): MainActivity {
        loginScreen().apply {
            type(R.id.edtEmail, email)
            type(R.id.edtPassword, password)
            click(R.id.btnLogin)
        }
        return next(MainActivity::class.java)
    }

    /**
     * The two customers are registered on the CRM before login, so the login's sync has something
     * to fetch.
     */
    @Test
    fun adminLoginFetchesTheCounselorSyncsItsCustomersAndEnablesStart() {
        val (email, id) = account()
        // The CRM is set up with the new account's id, the counselor the customers are registered
        // for.
        val crm = DratavoCRMAPI.getInstance().apply { initialize(app, id, ServerType.EUROPE) }
        // The customers differ only in email and phone; the phone is what the check compares
        // afterwards.
        for ((mail, phone) in listOf("ann@example.com" to "01011112222", "bo@example.com" to "01033334444")) {
            call<Any?> {
                crm.requestB2BRegisterCustomer(it, RequestB2BCustomerInfo.builder().counselor_id(id).name("Ann").surname("Lee")
                    .email(mail).phone(phone).gender(2).birth("1990-01-02").address("").city("").state("").notes("").build())
            }
        }

        val main = logIn(email)

        // Start is enabled on the launcher once the counselor is logged in.
        assertTrue(main.findViewById<View>(R.id.btnStart).isEnabled)
        assertEquals(id, SharedPref.login_server_id)
        assertEquals(id, SharedPref.counselorId)
        val dao = AppDatabase.getInstance()!!.customerDao()
        // The sync can finish after MainActivity is shown, so the test waits until Room holds
        // rows.
        await("the customers in Room") { dao.getAll().isNotEmpty() }
        // the lists of licence versions 5, 6 and 7 hold the same customers: each is kept once
        assertEquals(listOf("01011112222", "01033334444"), dao.getAll().map { it.mobile }.sorted())
        // Every stored row belongs to this counselor and carries one of the emails registered
        // above.
        assertTrue(dao.getAll().all { it.counselorId == id && it.email.endsWith("@example.com") })
    }

    @Test
    fun loginRefusesAnEmptyOrInvalidEmailAndAWrongPassword() {
        val (email, _) = account()
        val login = loginScreen()
        // Three cases: an empty email, an email with no @, and a right email with a wrong
        // password; all three end in the same message. The mail is the assertion message, so a
        // failure shows which case it was.
        for ((mail, password) in listOf("" to "secret1", "counselor" to "secret1", email to "wrong")) {
            login.type(R.id.edtEmail, mail)
            login.type(R.id.edtPassword, password)
            login.click(R.id.btnLogin)
            assertEquals(mail, "Please check your ID and password.", message())
        }
        // None of the refused tries leaves the admin logged in.
        assertFalse(SharedPref.isAdminLoggedIn())
    }

    @Test
    fun forgotPasswordIsSentForAKnownEmailAndRefusedOtherwise() {
        val (email, _) = account()
        val login = loginScreen()
        // Opens a fresh dialog each time and checks it closes after submit, whether or not the
        // email is accepted.
        fun forgot(mail: String) {
            login.click(R.id.txtForgotPassword)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.txtEmail).setText(mail)
            dialog.findViewById<View>(R.id.btnSubmit).performClick()
            idle()
            assertFalse(dialog.isShowing)
        }
        // A known email is answered with success and an unknown one with the login refusal, both
        // in a message dialog.
        forgot(email)
        assertEquals("Success.", message())
        forgot("nobody@example.com")
        assertEquals("Please check your ID and password.", message())
        // An email with no @ and an empty one are refused with a toast instead of a message
        // dialog.
        forgot("nobody")
        assertEquals("Invalid user ID.", ShadowToast.getTextOfLatestToast())
        forgot("")
        assertEquals("Enter your user ID to reset your password.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Sign-up is enabled only when both agreement boxes are ticked.
     */
    @Test
    fun signUpWithBothAgreementsRegistersTheCounselorAndFillsInTheNewAccount() {
        loginScreen().click(R.id.txtSignup)
        val signup = next(AdminSignupActivity::class.java)
        signup.click(R.id.cbIagree)
        // One box alone is not enough.
        assertFalse(signup.findViewById<View>(R.id.btnSignUp).isEnabled)
        signup.click(R.id.cbLicenseRenewalTermination)
        assertTrue(signup.findViewById<View>(R.id.btnSignUp).isEnabled)
        signup.click(R.id.tvPrivacyPolicy)
        val fragments = (signup as FragmentActivity).supportFragmentManager
        (fragments.findFragmentByTag("dialog_privacy_policy") as AdminPrivacyDialog).requireView().findViewById<View>(R.id.ivClosePrivacyPolicy).performClick()
        idle()
        // Closing removes the fragment from the manager, so the tag no longer finds it.
        assertEquals(null, fragments.findFragmentByTag("dialog_privacy_policy"))

        signup.type(R.id.edtEmailSignup, "mia@kiosk.example")
        signup.type(R.id.edtPasswordSignup, "secret1")
        signup.type(R.id.edtConfirmPasswordSignup, "secret1")
        signup.click(R.id.btnSignUp)
        // The app asks for the email to be confirmed and then opens the profile editor.
        assertEquals("Please confirm your email address first.", message())

        val profile = next(AdminProfileEditActivity::class.java)
        // Save stays disabled until the names are entered and the agreement is ticked.
        assertFalse(profile.findViewById<View>(R.id.btnSave).isEnabled)
        profile.type(R.id.etFirstName, "Mia")
        profile.type(R.id.etLastName, "Park")
        profile.click(R.id.cbIagree)
        profile.click(R.id.btnSave)
        assertEquals("Registration successful.", message())
        // A successful save finishes the editor.
        assertTrue(profile.isFinishing)

        // Logs in through the SDK to get the new account's id on its own, which
        // SharedPref.counselorId must match.
        val login = DratavoLoginAPI.getInstance()
        val id = call<CounselorAccount> { login.requestLogin(it, "mia@kiosk.example", "secret1") }.account_id
        assertEquals(id, SharedPref.counselorId)
        // The names typed in the editor must have reached the CRM.
        val counselor = call<CounselorInfo> { DratavoCRMAPI.getInstance().requestGetCounselor(it, id) }
        assertEquals("Mia" to "Park", counselor.name to counselor.surname)
    }

    @Test
    fun signUpRefusesAnInvalidEmailUnmatchedPasswordsAndAUsedEmail() {
        val (email, _) = account()
        loginScreen().click(R.id.txtSignup)
        val signup = next(AdminSignupActivity::class.java)
        signup.click(R.id.cbIagree)
        signup.click(R.id.cbLicenseRenewalTermination)
        // The second case differs only in the confirmation password, and that mismatch is answered
        // with "Please enter your password.".
        for ((mail, confirm, refusal) in listOf(Triple("mia", "secret1", "Invalid email address."),
                Triple("mia@kiosk.example", "secret2", "Please enter your password."), Triple(email, "secret1", "This email is already in use."))) {
            signup.type(R.id.edtEmailSignup, mail)
            signup.type(R.id.edtPasswordSignup, "secret1")
            signup.type(R.id.edtConfirmPasswordSignup, confirm)
            signup.click(R.id.btnSignUp)
            assertEquals(refusal, message())
        }
        // nextStartedActivity is null when no screen was started, so none of the refusals opened
        // one.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /** Settings, reached from the launcher's gear through the password gate. */
    private fun settings(email: String): SettingsActivity {
        logIn(email).click(R.id.imgSettings)
        val gate = next(AdminLoginActivity::class.java)
        assertEquals(email, gate.findViewById<EditText>(R.id.edtEmail).text.toString())
        assertFalse(gate.findViewById<View>(R.id.edtEmail).isEnabled)
        gate.type(R.id.edtPassword, "secret1")
        gate.click(R.id.btnLogin)
        return next(SettingsActivity::class.java)
    }

    @Test
    fun theSettingsGateOpensSettingsForTheAdminsPasswordAndTheAdminLogsOutThere() {
        val (email, _) = account()
        settings(email).click(R.id.btnLogOut)
        // Logging out clears the admin login and brings the login screen back.
        assertFalse(SharedPref.isAdminLoggedIn())
        next(AdminLoginActivity::class.java)
    }

    @Test
    fun theSettingsGateRefusesAWrongPasswordAndAnotherAccount() {
        val (email, _) = account()
        val (other, _) = account()
        logIn(email).click(R.id.imgSettings)
        val gate = next(AdminLoginActivity::class.java)
        gate.type(R.id.edtPassword, "wrong")
        gate.click(R.id.btnLogin)
        assertEquals("Please check your ID and password.", message())
        // setText works on a disabled EditText, so the gate is checked with a changed email even
        // though a user could not type one.
        gate.type(R.id.edtEmail, other)
        gate.type(R.id.edtPassword, "secret1")
        gate.click(R.id.btnLogin)
        assertEquals("Please check your ID and password.", message())
        // After both refusals the gate stays open and no other screen was started.
        assertFalse(gate.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theProfileEditFromSettingsSavesTheNamesAndAPasswordChangeLogsTheAdminOut() {
        val (email, id) = account()
        settings(email).click(R.id.btnUserProfile)
        val edit = next(AdminProfileEditActivity::class.java)
        // Waits until the editor has loaded the counselor, which it shows by filling in the email.
        await("the counselor") { edit.findViewById<TextView>(R.id.tvEmailAddress).text.toString() == email }
        edit.type(R.id.etFirstName, "Mia")
        edit.type(R.id.etLastName, "Park")
        edit.click(R.id.btnSave)
        assertEquals("Registration successful.", message())
        val counselor = call<CounselorInfo> { DratavoCRMAPI.getInstance().requestGetCounselor(it, id) }
        assertEquals("Mia" to "Park", counselor.name to counselor.surname)

        // A second editor built directly from newIntent(app, true), used for the password change.
        val again = Robolectric.buildActivity(AdminProfileEditActivity::class.java, AdminProfileEditActivity.newIntent(app, true)).setup().get()
        // The new password is entered twice the same, so the change is accepted.
        changePassword(again, "secret1", "secret2", "secret2")
        assertEquals("Success.", message())
        // A changed password logs the admin out and returns to the login screen.
        assertFalse(SharedPref.isAdminLoggedIn())
        next(AdminLoginActivity::class.java)
        // Logging in with the new password must now reach MainActivity.
        logIn(email, "secret2")
    }

    /**
     * Fills the old, new and repeated password fields of the change dialog and presses save; the
     * dialog is found by its fragment tag.
     */
    private fun changePassword(screen: Activity, old: String, new: String, repeated: String) {
        val fragments = (screen as FragmentActivity).supportFragmentManager
        // a refused change leaves the dialog open
        if (fragments.findFragmentByTag("dialog_change_admin_password") == null) screen.click(R.id.btnChangePassword)
        val dialog = fragments.findFragmentByTag("dialog_change_admin_password") as AdminChangePasswordDialog
        dialog.requireView().apply {
            findViewById<EditText>(R.id.edtOldPassword).setText(old)
            findViewById<EditText>(R.id.edtNewPassword).setText(new)
            findViewById<EditText>(R.id.edtRePassword).setText(repeated)
            findViewById<View>(R.id.btnSave).performClick()
        }
        idle()
    }

    /**
     * Both refusals keep the admin logged in; the second is tried on a recreated screen.
     */
    @Test
    fun aPasswordChangeRefusesUnmatchedNewPasswordsAndAWrongCurrentOne() {
        val (email, _) = account()
        logIn(email)
        val screen = Robolectric.buildActivity(AdminProfileActivity::class.java).setup()
        // The two new passwords differ, which is refused before the current one matters.
        changePassword(screen.get(), "secret1", "secret2", "secret3")
        assertEquals("Passwords do not match.", message())
        // the tablet is turned with the dialog open: the screen and its dialog are made again
        val profile = screen.recreate().get().also { idle() }
        // The dialog is found by its tag on the recreated screen, so changePassword does not press
        // the button again.
        changePassword(profile, "wrong", "secret2", "secret2")
        assertEquals("Invalid password.", message())
        assertTrue(SharedPref.isAdminLoggedIn())
    }

    @Test
    fun theProfileViewShowsTheCounselorOpensTheEditorAndLogsOut() {
        // The profile view needs a logged-in counselor, so the account logs in before the screen
        // is built directly.
        val (email, _) = account()
        logIn(email)
        val profile = Robolectric.buildActivity(AdminProfileActivity::class.java).setup().get()
        await("the counselor") { profile.findViewById<TextView>(R.id.tvEmailAddress).text.toString() == email }
        // A fresh account made by account() shows Female here.
        assertEquals("Female", profile.findViewById<TextView>(R.id.tvGender).text.toString())
        profile.click(R.id.btnUpdate)
        next(AdminProfileEditActivity::class.java)
        // The profile view stays usable after starting the editor, and its log-out returns to the
        // login screen.
        profile.click(R.id.btnLogOut)
        assertFalse(SharedPref.isAdminLoggedIn())
        next(AdminLoginActivity::class.java)
    }

    @Test
    fun aPickedProfileImageIsKeptAndAPickerReturningNoneKeepsNone() {
        val (email, _) = account()
        logIn(email)
        Robolectric.buildActivity(AdminProfileActivity::class.java).setup().get().click(R.id.btnUpdate)
        val edit = next(AdminProfileEditActivity::class.java)
        // The gallery pick intent is given a resolving activity, so the app finds something to
        // start.
        val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        shadowOf(app.packageManager).addResolveInfoForIntent(gallery, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Gallery" } })
        val photo = Uri.parse("file:///sdcard/DCIM/me.jpg")
        // An OK result with data keeps that URI as a string; an OK result with no data keeps an
        // empty string.
        for ((picked, kept) in listOf(Intent().setData(photo) to photo.toString(), Intent() to "")) {
            edit.click(R.id.ivAddImage)
            // The result is delivered for the very intent the editor started for a result.
            shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
            assertEquals(kept, SharedPref.profileImageUri)
        }
    }
}
