/*
 * Runs the admin sign-up screen: it checks the email and password, creates a counselor account
 * through DratavoLoginAPI, registers a counselor record through DratavoCRMAPI, saves the new
 * counselor id in SharedPref and opens the profile editor. Both API singletons are set up in
 * onInit, and every later request goes through them. A loading dialog opens before sign-up and
 * stays up across the chained callbacks until registration succeeds or an error callback hides it.
 * onRequestGetCounselor and onRequestUserList form a second chain: they look up a counselor,
 * gather customers for license versions 5, 6 and 7 into customerList, and then open the main
 * screen.
 */
package com.dratavo.code.admin

import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.admin.viewmodel.AdminViewModel
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CounselorInfo
import com.dratavo.sdk.crm.network.model.UserInfo
import com.dratavo.sdk.crm.network.model.UserList
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.CounselorAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.dratavo.util.Gender
import com.dratavo.util.JobPosition
import timber.log.Timber

class AdminSignupActivity : NetworkConnectionActivity() {

    private lateinit var adminViewModel: AdminViewModel

    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoCrm: DratavoCRMAPI

    /**
     * Kept across calls so the responses for all three license versions build up here before the
     * whole list goes to adminViewModel.
     */
    val customerList: MutableList<UserInfo> = mutableListOf()

    /**
     * Created once with the activity and reused each time the privacy policy link is tapped.
     */
    private val adminPrivacyDialog = AdminPrivacyDialog()

    override fun onInit() {
        super.onInit()

        adminViewModel = ViewModelProvider(this)[AdminViewModel::class.java]

        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.app_name)

        dratavoLogin = DratavoLoginAPI.getInstance()
        // Both clients point at ServerType.EUROPE, and the CRM client is set up second, taking an
        // account id when it is initialized.
        dratavoLogin.initialize(applicationContext, 51, UserType.COUNSELOR, ServerType.EUROPE)

        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.accountID, ServerType.EUROPE)

        // Each listener reads the other box's current state, so the sign-up button is enabled only
        // while both boxes are checked. For example, checking cbIagree while
        // cbLicenseRenewalTermination is unchecked leaves the button disabled.
        findViewById<CheckBox>(R.id.cbIagree).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnSignUp).isEnabled =
                isChecked && findViewById<CheckBox>(R.id.cbLicenseRenewalTermination).isChecked
        }
        findViewById<CheckBox>(R.id.cbLicenseRenewalTermination).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnSignUp).isEnabled =
                isChecked && findViewById<CheckBox>(R.id.cbIagree).isChecked
        }

        findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            // Nothing is trimmed, so a space before or after the email makes the address pattern
            // fail.
            val isValid = validateFields(
                findViewById<EditText>(R.id.edtEmailSignup).text.toString(),
                findViewById<EditText>(R.id.edtPasswordSignup).text.toString(),
                findViewById<EditText>(R.id.edtConfirmPasswordSignup).text.toString()
            )

            if (isValid) {
                onRequestSignup(
                    findViewById<EditText>(R.id.edtEmailSignup).text.toString(),
                    findViewById<EditText>(R.id.edtPasswordSignup).text.toString()
                )
            }
        }

        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            adminPrivacyDialog.show(supportFragmentManager, "dialog_privacy_policy")
        }

        findViewById<ImageView>(R.id.imgLogout).visibility = View.GONE
    }

    override fun onGetContentViewResource(): Int = R.layout.admin_signup_activity

    /**
     * Each failing check overwrites errorMessage, so only the last one is reported: the
     * email-pattern message beats the password message, which beats the empty-email message. For
     * example, an empty email with a mismatched password shows invalid_email, because an empty
     * string also fails the pattern. On failure this shows the error dialog itself and returns
     * false.
     */
    private fun validateFields(email: String, password: String, confirmPassword: String): Boolean {
        var errorMessage = ""

        if (email.isEmpty()) {
            errorMessage = getString(R.string.input_email_msg)
        }
        if (password.isEmpty() || password != confirmPassword) {
            errorMessage = getString(R.string.input_password_msg)
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorMessage = getString(R.string.invalid_email)
        }

        return if (errorMessage.isNotEmpty()) {
            showErrorDialog(errorMessage)
            false
        } else {
            true
        }
    }

    private fun onRequestSignup(email: String, password: String) {
        Timber.d(" ")
        val request: RequestLoginInfo =
            RequestLoginInfo.builder().email(email).password(password).build()

        // Only the registration success path or an error callback hides this dialog, so the
        // confirm_email message on sign-up success appears while it is still showing.
        showLoadingDialog()
        dratavoLogin.requestSignup(object : ResponseCallback<Any> {
            override fun onDidStart() {

            }

            override fun onSuccess(result: Any?) {
                Timber.d("result: $result")

                runOnUiThread {
                    val message = getString(R.string.confirm_email)
                    // Registration starts from the callback given to showMessageDialog, so the
                    // counselor record is requested only from that dialog. The account fields are
                    // only logged; the request takes its id and email from dratavoLogin.
                    showMessageDialog(message) {
                        val counselorAccount: CounselorAccount = result as CounselorAccount

                        Timber.d("counselorAccount.getAccount_id(): %s", counselorAccount.account_id)
                        Timber.d("counselorAccount.getEmail(): %s", counselorAccount.email)
                        Timber.d("counselorAccount.name(): %s", counselorAccount.name)

                        Timber.d("dratavoLogin.accountID(): %s", dratavoLogin.accountID)
                        Timber.d("dratavoLogin.getAccountEmail: %s", dratavoLogin.accountEmail)

                        val builder: RequestCounselorInfo.RequestCounselorInfoBuilder = RequestCounselorInfo.builder()
                        // loginserver_id links the CRM counselor to the login account; gender and
                        // rank_id take the value fields of Gender.MALE and
                        // JobPosition.GENERAL_MANAGER.
                        val request: RequestCounselorInfo = builder.loginserver_id(dratavoLogin.accountID)
                            .name("Name")
                            .surname("Surname")
                            .phone("000")
                            .email(dratavoLogin.accountEmail)
                            .gender(Gender.MALE.value)
                            .memo("memo")
                            .rank_id(JobPosition.GENERAL_MANAGER.value)
                            .build()
                        onRequestRegisterCounselor(request)
                    }
                }
            }

            // Failures go to onError, so both outcomes share the same logging, dialog cleanup and
            // error display. The other callbacks in this class follow the same pattern.
            override fun onFailure(result: Any?) {
                Timber.d("result=%s", result)
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=%s", result)

                // Dialog and activity changes are wrapped in runOnUiThread so they run on the main
                // thread whichever thread calls the callback.
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, request)
    }

    private fun onRequestRegisterCounselor(info: RequestCounselorInfo) {
        Timber.d(" ")
        dratavoCrm.requestRegisterCounselor(object : ResponseCallback<Any> {
            override fun onDidStart() {

            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=%s", result)

                // The register response is read as the new counselor id (an Int) and saved before
                // the profile editor starts.
                SharedPref.counselorId = result as Int

                runOnUiThread {
                    hideLoadingDialog()

                    startActivity(AdminProfileEditActivity.newIntent(this@AdminSignupActivity, false))
                    // finish takes sign-up off the back stack, so pressing Back in the profile
                    // editor does not return here.
                    finish()
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=%s", result)
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=%s", result)
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, info)
    }

    /**
     * Looks up the counselor by login account id, saves its counselor_id to SharedPref, and starts
     * the customer chain at page 1 with up to 1000 entries for license version 5. An error here
     * hides the loading dialog, while success leaves it up for onRequestUserList.
     */
    private fun onRequestGetCounselor(loginserver_id: Int) {
        Timber.d("loginserver_id=%s", loginserver_id)
        dratavoCrm.requestGetCounselor(object : ResponseCallback<Any> {
            override fun onDidStart() {

            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=%s", result)
                val counselorInfo: CounselorInfo = result as CounselorInfo

                Timber.d("counselorInfo.counselor_id: %s", counselorInfo.counselor_id)
                Timber.d("counselorInfo.loginserver_id: %s", counselorInfo.loginserver_id)
                Timber.d("counselorInfo.email: %s", counselorInfo.email)
                Timber.d("counselorInfo.company_id: %s", counselorInfo.company_id)
                Timber.d("counselorInfo.branch_id: %s", counselorInfo.branch_id)
                Timber.d("counselorInfo.store_id: %s", counselorInfo.store_id)
                Timber.d("counselorInfo.rank_id: %s", counselorInfo.rank_id)

                val counselor_id: Int = counselorInfo.counselor_id
                SharedPref.counselorId = counselor_id

                onRequestUserList(counselor_id, 1, 1000, 5)
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=%s", result)
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=%s", result)
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, loginserver_id)
    }

    /**
     * Fetches one page of customers for one license version, then calls itself with the next
     * version: 5 leads to 6, 6 leads to 7, and 7 ends the chain. Every version uses the page and
     * per of the first call, and no further pages are requested, whatever rest reports.
     */
    private fun onRequestUserList(
        counselor_id: Int,
        page: Int,
        per: Int,
        licenseVersionId: Int
    ) {
        Timber.d("counselor_id=%s, page=%s, per=%s, licenseVersionId=%s", counselor_id, page, per, licenseVersionId)
        dratavoCrm.requestUserList(object : ResponseCallback<Any> {
            override fun onDidStart() {

            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=%s", result)
                val response: UserList? = result as UserList?
                response?.let {
                    // Results from all three versions build up in customerList, which is only changed
                    // here.
                    customerList.addAll(it.userList)
                    // A customer listed under several versions is kept once.
                    val distinctCustomerList = customerList.distinctBy { user -> user.customer_id }
                    // distinctBy keeps the first entry for each customer_id, so the earliest
                    // version wins. For example, a customer returned under versions 5 and 7 keeps
                    // its version-5 entry. Clearing and refilling keeps the same list object.
                    customerList.clear()
                    customerList.addAll(distinctCustomerList)

                    Timber.d("userList.page=%s", it.page)
                    Timber.d("userList.per=%s", it.per)
                    Timber.d("userList.rest=%s", it.rest)

                    for (item: UserInfo in it.getUserList()) {
                        Timber.d("=== USER INFO ===")
                        Timber.d("userInfo.customer_id=%s", item.customer_id)
                        Timber.d("userInfo.customer_name=%s", item.customer_name)
                        Timber.d("userInfo.surname=%s", item.surname)
                        Timber.d("userInfo.phone=%s", item.phone)
                        Timber.d("userInfo.email=%s", item.email)
                        Timber.d("userInfo.gender=%s", item.gender)
                        Timber.d("userInfo.age=%s", item.age)
                        Timber.d("\n")
                    }
                }
                // A licenseVersionId other than 5, 6 or 7 matches no branch, so the chain stops
                // there with no further call.
                when (licenseVersionId) {
                    5 -> onRequestUserList(
                        counselor_id,
                        page,
                        per,
                        6
                    )
                    6 -> onRequestUserList(
                        counselor_id,
                        page,
                        per,
                        7
                    )
                    7 -> {
                        runOnUiThread {
                            hideLoadingDialog()
                            startMainActivity()
                        }
                        // Runs outside runOnUiThread, on whichever thread delivered the callback,
                        // and receives every customer gathered so far.
                        adminViewModel.getCustomerListAsync(customerList, counselor_id)

                    }
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=%s", result)
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=%s", result)
                // An error for one version still moves on to the next, so a failed fetch drops
                // only that version's customers, and the last step runs the same way as on
                // success.
                when (licenseVersionId) {
                    5 -> onRequestUserList(
                        counselor_id,
                        page,
                        per,
                        6
                    )
                    6 -> onRequestUserList(
                        counselor_id,
                        page,
                        per,
                        7
                    )
                    7 -> {
                        runOnUiThread {
                            hideLoadingDialog()
                            startMainActivity()
                        }
                        adminViewModel.getCustomerListAsync(customerList, counselor_id)
                    }
                }
            }
        }, counselor_id, licenseVersionId, page, per)
    }
}
