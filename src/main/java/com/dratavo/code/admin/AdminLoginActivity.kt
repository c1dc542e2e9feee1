/*
 * Lets an administrator log in, reset a password, log out or sign up, and decides where a
 * successful login leads. A login request goes through the login SDK client. In settings mode the
 * returned account id must match the stored server id, and a match opens the settings screen.
 * Otherwise the credentials are saved, the counselor record is fetched, and customer lists are
 * requested for license versions 5, 6 and 7 in turn. Those lists are merged into customerList,
 * handed to the view model, and the main activity is started. Callbacks may arrive off the UI
 * thread, so every view change is wrapped in runOnUiThread.
 */
package com.dratavo.code.admin

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.admin.viewmodel.AdminViewModel
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.ErrorCode
import com.dratavo.code.utils.SharedPref
import com.dratavo.code.utils.Util
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CounselorInfo
import com.dratavo.sdk.crm.network.model.UserInfo
import com.dratavo.sdk.crm.network.model.UserList
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.CounselorAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.JUtility
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.dratavo.util.Gender
import com.dratavo.util.JobPosition
import kotlinx.android.synthetic.main.admin_login_activity.*
import timber.log.Timber
import java.util.Timer
import java.util.TimerTask

class AdminLoginActivity: NetworkConnectionActivity() {
    /**
     * newIntent is the entry point for callers; the boolean extra it writes is read in onInit and
     * again after a successful login, so both places see the same mode.
     */
    companion object {
        private const val EXTRA_TO_SETTINGS = "TO_SETTINGS_EXTRA"

        fun newIntent(context: Context, toSettings: Boolean = false): Intent {
            val intent = Intent(context, AdminLoginActivity::class.java)
            intent.putExtra(EXTRA_TO_SETTINGS, toSettings)
            return intent
        }
    }

    private lateinit var adminViewModel: AdminViewModel

    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoCrm: DratavoCRMAPI
    /**
     * Accumulates customers across the three license-version requests and is kept free of
     * duplicate customer_id values after each response; the finished list is passed to the view
     * model.
     */
    val customerList = mutableListOf<UserInfo>()

    private var adminRegistrationDialog: AdminSignUpDialog? = null

    /**
     * Both SDK clients are set up here, before any click listener can fire, because every request
     * method below calls them through these lateinit fields.
     */
    override fun onInit() {
        super.onInit()

        adminViewModel = ViewModelProvider(this).get(AdminViewModel::class.java)

        txtTitle.text = getString(R.string.app_name)

        // Outside settings mode the back and home controls are hidden and the forgot-password link
        // is shown; in settings mode these views keep their layout defaults.
        if (intent.getBooleanExtra(EXTRA_TO_SETTINGS, false) == false) {
            btnBack.visibility = View.GONE
            imgHome.visibility = View.GONE
            txtForgotPassword.visibility = View.VISIBLE
        }

        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(applicationContext, 51, UserType.COUNSELOR, ServerType.EUROPE)
        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.accountID, ServerType.EUROPE)

        btnLogin.setOnClickListener {
            // When offline no request is sent; connectToNetwork runs instead.
            if (isConnected()) {
                onRequestLoginAccount(edtEmail.text.toString(), edtPassword.text.toString())
            } else {
                connectToNetwork()
            }

        }

        imgLogout.setOnClickListener {
            logout()
        }

        txtForgotPassword.setOnClickListener {
            showForgotPasswordDialog()
        }

        txtSignup.setOnClickListener {
            startActivity(Intent(this, AdminSignupActivity::class.java))
        }

        // In settings mode with a saved admin email, the email field is filled and locked, logout
        // is offered and signup is hidden, so only that admin can log in until logout clears it.
        if (intent.getBooleanExtra(EXTRA_TO_SETTINGS, false) == true) {
            if (SharedPref.admin_email.length > 0) {
                edtEmail.setText(SharedPref.admin_email)
                edtEmail.isEnabled = false
                imgLogout.visibility = View.VISIBLE
                txtSignup.visibility = View.GONE
            }
        }
    }

    /**
     * The stored admin is cleared first, then a loading dialog stays up for 1000 ms before the
     * email field is unlocked and the logout and signup controls are swapped back.
     */
    private fun logout() {
        SharedPref.logoutAdmin()
        showLoadingDialog(true)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on a background thread, so the view updates must be posted to the
                // UI thread.
                runOnUiThread {
                    hideLoadingDialog()
                    imgLogout.visibility = View.GONE
                    txtSignup.visibility = View.VISIBLE
                    edtEmail.setText("")
                    edtEmail.isEnabled = true
                }
            }
        }, 1000)
    }

    /**
     * Submit checks the entered email: an empty value or an invalid one shows a toast, and only a
     * valid one sends the reset request. The dialog is dismissed after Submit in every case.
     */
    private fun showForgotPasswordDialog() {
        val dialog = Dialog(this)
        val rootView = layoutInflater.inflate(R.layout.forgot_password_dialog, null) as LinearLayout

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rootView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        dialog.findViewById<View>(com.dratavo.kiosk.myskin.R.id.btnSubmit).setOnClickListener {
            val email = dialog.findViewById<EditText>(com.dratavo.kiosk.myskin.R.id.txtEmail).text.toString()
            if (email.isEmpty()) {
                Toast.makeText(applicationContext, getString(R.string.enter_user_id_reset_msg), Toast.LENGTH_LONG).show()
            } else {
                if (Util.isValidEmail(email)) {
                    onRequestForgotPassword(email)
                } else {
                    Toast.makeText(
                            applicationContext,
                            R.string.invalid_user_id,
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            dialog.dismiss()
        }

        dialog.findViewById<View>(com.dratavo.kiosk.myskin.R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * A success only shows a generic success message. onFailure forwards to onError, so both
     * outcomes hide the loading dialog and show the error dialog.
     */
    private fun onRequestForgotPassword(email: String) {
        Timber.d("email=$email")
        showLoadingDialog()

        dratavoLogin.requestFindPassword(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                Timber.d("accountID=${dratavoLogin.accountID}")
                Timber.d("accountEmail=${dratavoLogin.accountEmail}")

                runOnUiThread {
                    hideLoadingDialog()

                    val message = getString(R.string.success)
                    showMessageDialog(message)
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {}
        }, email)
    }

    /**
     * The loading dialog shown here stays up through the whole chain on the normal path: login,
     * counselor fetch, then the three list requests. It is hidden only at the end of the chain or
     * on an error.
     */
    private fun onRequestLoginAccount(email: String, password: String) {
        Timber.d("email=$email")
        showLoadingDialog()

        dratavoLogin.requestLogin(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")

                val counselorAccount = result as CounselorAccount?
                counselorAccount?.let {
                    Timber.d("availableProductList=${it.availableProductList}")
                    Timber.d("account_id=${it.account_id}")
                    Timber.d("accountID=${dratavoLogin.accountID}")

                    runOnUiThread {
                        val toSettingsIntent = intent.getBooleanExtra(EXTRA_TO_SETTINGS, false)
                        // Settings mode only checks the account id when a nonzero login_server_id
                        // is stored. For example, with 42 stored, account 42 opens
                        // SettingsActivity and this screen finishes, while account 7 shows
                        // CHECK_ID_PASSWORD and stays here. In every other case the normal login
                        // path runs.
                        if (toSettingsIntent && SharedPref.login_server_id != 0) {
                            if (it.account_id == SharedPref.login_server_id) {
                                runOnUiThread {
                                    hideLoadingDialog()

                                    startActivity(Intent(this@AdminLoginActivity, SettingsActivity::class.java))
                                }
                                finish()
                            } else {
                                Timber.d("result=$result")
                                runOnUiThread {
                                    hideLoadingDialog()

                                    showErrorCodeDialog(ErrorCode.CHECK_ID_PASSWORD.id)
                                }
                            }
                        } else {
                            // The credentials are saved both to SharedPref and through JUtility,
                            // with SNS login marked false. Then the counselor lookup starts, and
                            // it continues the chain.
                            SharedPref.loginAdmin(email, it.account_id, true)
                            JUtility.setLoginEmail(this@AdminLoginActivity, email)
                            JUtility.setLoginPassword(this@AdminLoginActivity, password)
                            JUtility.setLoginSNS(this@AdminLoginActivity, false)

                            SharedPref.email = email
                            SharedPref.password = password
                            SharedPref.token = it.token

                            onRequestGetCounselor(it.account_id)
                        }
                    }
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {}
        }, email, password)
    }

    /**
     * Fetches customers for one license version and then calls itself with the next one: 5 leads
     * to 6, 6 leads to 7, and 7 ends the chain. page and per are passed unchanged to every call.
     * Only 5, 6 and 7 are handled, so any other version ends without hiding the loading dialog.
     */
    private fun onRequestUserList(counselor_id: Int, page: Int, per: Int, licenseVersionId: Int) {
        Timber.d("counselor_id=$counselor_id, page=$page, per=$per, licenseVersionId=$licenseVersionId")

        dratavoCrm.requestUserList(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                val userList = result as UserList?
                userList?.let {
                    // Each response is appended, and then distinctBy keeps the first entry per
                    // customer_id, so an earlier version's record wins. For example, version 5
                    // returning ids 1 and 2, then version 6 returning 2 and 3, leaves 1, 2 (from
                    // version 5) and 3.
                    customerList.addAll(it.userList)
                    val distinctCustomerList = customerList.distinctBy { it.customer_id }
                    customerList.clear()
                    customerList.addAll(distinctCustomerList)

                    Timber.d("userList.page=${it.page}")
                    Timber.d("userList.per=${it.per}")
                    Timber.d("userList.rest=${it.rest}")

                    for (userInfo in it.userList) {
                        Timber.d("=== USER INFO ===")
                        Timber.d("userInfo.customer_id=${userInfo.customer_id}")
                        Timber.d("userInfo.customer_name=${userInfo.customer_name}")
                        Timber.d("userInfo.surname=${userInfo.surname}")
                        Timber.d("userInfo.phone=${userInfo.phone}")
                        Timber.d("userInfo.email=${userInfo.email}")
                        Timber.d("userInfo.gender=${userInfo.gender}")
                        Timber.d("userInfo.age=${userInfo.age}")
                        Timber.d("\n")
                    }
                }

                when (licenseVersionId) {
                    5 -> {
                        onRequestUserList(counselor_id, page, per, 6)
                    }
                    6 -> {
                        onRequestUserList(counselor_id, page, per, 7)
                    }
                    7 -> {
                        runOnUiThread {
                            hideLoadingDialog()
                            startMainActivity()
                        }

                        adminViewModel.getCustomerListAsync(customerList, counselor_id)
                    }
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            // An error does not stop the chain: the failed version contributes nothing and the
            // next one is requested. So the main activity is reached even if all three requests
            // fail.
            override fun onError(result: Any?) {
                Timber.d("result=$result")
                when (licenseVersionId) {
                    5 -> {
                        onRequestUserList(counselor_id, page, per, 6)
                    }
                    6 -> {
                        onRequestUserList(counselor_id, page, per, 7)
                    }
                    7 -> {
                        runOnUiThread {
                            hideLoadingDialog()
                            startMainActivity()
                        }

                        adminViewModel.getCustomerListAsync(customerList, counselor_id)
                    }
                }
            }

            override fun onDidStart() {
            }
        }, counselor_id, licenseVersionId, page, per)
    }

    /**
     * Creates a login account. Once the confirm-email message is shown, its callback registers a
     * counselor record. That record uses the SDK's current account id and email plus fixed name,
     * surname, phone, gender, memo and rank values.
     */
    private fun onRequestSignup(email: String, password: String) {
        Timber.d(" ")

        val loginInfo = RequestLoginInfo
                .builder()
                .email(email)
                .password(password)
                .build()

        showLoadingDialog()

        dratavoLogin.requestSignup(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result: $result")

                runOnUiThread {
                    var message = getString(R.string.confirm_email)
                    showMessageDialog(message) {
                        // A non-null cast, so a result of any other type throws here inside the
                        // dialog callback.
                        val counselorAccount = result as CounselorAccount
                        Timber.d("counselorAccount.getAccount_id(): %s", counselorAccount.account_id)
                        Timber.d("counselorAccount.getEmail(): %s", counselorAccount.email)
                        Timber.d("counselorAccount.name(): %s", counselorAccount.name)
                        Timber.d("dratavoLogin.accountID(): %s", dratavoLogin.accountID)
                        Timber.d("dratavoLogin.getAccountEmail: %s", dratavoLogin.accountEmail)

                        val counselorInfo = RequestCounselorInfo.builder()
                                .loginserver_id(dratavoLogin.accountID)
                                .name("Name")
                                .surname("Surname")
                                .phone("000")
                                .email(dratavoLogin.accountEmail)
                                .gender(Gender.MALE.value)
                                .memo("memo")
                                .rank_id(JobPosition.GENERAL_MANAGER.value)
                                .build()

                        onRequestRegisterCounselor(counselorInfo)
                    }
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {
            }
        }, loginInfo)
    }

    /**
     * On success the result is read as the new counselor id and stored in SharedPref.counselorId.
     * Then the profile edit screen opens with false as its flag.
     */
    private fun onRequestRegisterCounselor(counselorInfo: RequestCounselorInfo) {
        Timber.d(" ")
        dratavoCrm.requestRegisterCounselor(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                val counselor_id = result as Int
                SharedPref.counselorId = counselor_id
                runOnUiThread {
                    hideLoadingDialog()

                    startActivity(AdminProfileEditActivity.newIntent(this@AdminLoginActivity, false))
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {

            }
        }, counselorInfo)
    }

    /**
     * Looks up the counselor by login server id and stores its counselor_id. It then starts the
     * list chain at page 1, 1000 per page and license version 5.
     */
    private fun onRequestGetCounselor(loginserver_id: Int) {
        Timber.d("loginserver_id=$loginserver_id")

        dratavoCrm.requestGetCounselor(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                val counselorInfo = result as CounselorInfo
                Timber.d("counselorInfo.counselor_id: %s", counselorInfo.counselor_id)
                Timber.d("counselorInfo.loginserver_id: %s", counselorInfo.loginserver_id)
                Timber.d("counselorInfo.email: %s", counselorInfo.email)
                Timber.d("counselorInfo.company_id: %s", counselorInfo.company_id)
                Timber.d("counselorInfo.branch_id: %s", counselorInfo.branch_id)
                Timber.d("counselorInfo.store_id: %s", counselorInfo.store_id)
                Timber.d("counselorInfo.rank_id: %s", counselorInfo.rank_id)

                SharedPref.counselorId = counselorInfo.counselor_id

                onRequestUserList(counselorInfo.counselor_id, 1, 1000, 5)
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {
            }
        }, loginserver_id)
    }

    /**
     * Supplies the layout the base activity inflates; the synthetic view references used above
     * come from this layout.
     */
    override fun onGetContentViewResource(): Int {
        return R.layout.admin_login_activity
    }
}
