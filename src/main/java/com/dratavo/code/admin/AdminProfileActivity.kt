/*
 * Shows the signed-in admin's counselor profile. onInit sets up the login and CRM SDK singletons,
 * wires the three buttons, then fetches the counselor record for the stored login server id and
 * fills the text views. Name, surname, email and gender come from the CRM result, while birthday,
 * address, city and country are read from SharedPref. Returning from the edit screen with
 * RESULT_OK runs the same fetch again. The change-password dialog passes its two passwords to
 * onRequestChangePassword, and each request shows a loading dialog that its success and error
 * callbacks hide.
 */
package com.dratavo.code.admin

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CounselorInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import kotlinx.android.synthetic.main.admin_profile_activity.*
import timber.log.Timber

class AdminProfileActivity : BaseActivity() {
    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoCrm: DratavoCRMAPI
    /**
     * Built when the activity is constructed. The first lambda forwards the old and new password
     * to onRequestChangePassword, and the second shows any validation message from the dialog in a
     * message dialog.
     */
    private val adminChangePasswordDialog =
        AdminChangePasswordDialog({ oldPassword, newPassword ->
            onRequestChangePassword(
                oldPassword,
                newPassword
            )
        }) { ex -> showMessageDialog(ex) }

    override fun onInit() {
        txtTitle.text = getString(R.string.user_profile)

        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(applicationContext, 51, UserType.COUNSELOR, ServerType.EUROPE)

        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.accountID, ServerType.EUROPE)

        // EDIT_PROFILE is the request code that onActivityResult matches to decide whether to
        // reload the profile.
        btnUpdate.setOnClickListener { startActivityForResult(AdminProfileEditActivity.newIntent(this, true), EDIT_PROFILE) }

        btnChangePassword.setOnClickListener {
            adminChangePasswordDialog.show(supportFragmentManager, "dialog_change_admin_password")
        }

        btnLogOut.setOnClickListener {
            // The admin session is cleared before the login screen opens.
            SharedPref.logoutAdmin()
            openAdminLoginActivity()
        }

        onRequestGetCounselor(SharedPref.login_server_id)

    }

    override fun onGetContentViewResource() = R.layout.admin_profile_activity

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only EDIT_PROFILE is handled. A cancelled edit or any other request code leaves the
        // displayed values unchanged.
        when (requestCode) {
            EDIT_PROFILE -> {
                if (resultCode == RESULT_OK) {
                    onRequestGetCounselor(SharedPref.login_server_id)
                }
            }
        }
    }

    private fun onRequestGetCounselor(loginserver_id: Int) {
        Timber.d("loginserver_id=$loginserver_id")

        showLoadingDialog()
        dratavoCrm.requestGetCounselor(object : ResponseCallback<Any?> {
            override fun onDidStart() {}
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                hideLoadingDialog()

                // The result is cast directly, so a result of any other type throws
                // ClassCastException.
                val counselorInfo = result as CounselorInfo

                // View updates are posted with runOnUiThread so they run on the main thread,
                // whichever thread delivers the callback.
                runOnUiThread {
                    tvFirstName.text = counselorInfo.name
                    tvLastName.text = counselorInfo.surname
                    tvEmailAddress.text = counselorInfo.email
                    tvBirthdate.text = SharedPref.birthday
                    tvAddress.text = SharedPref.address
                    tvCity.text = SharedPref.city
                    tvCountry.text = SharedPref.country

                    val gender = counselorInfo.gender
                    // A gender of 0 shows female, and any other value, for example 1, shows male.
                    if (gender.toInt() == 0) {
                        tvGender.text = getString(R.string.female)
                    } else {
                        tvGender.text = getString(R.string.male)
                    }
                }

                Timber.d("counselorInfo.counselor_id: %s", counselorInfo.counselor_id)
                Timber.d("counselorInfo.loginserver_id: %s", counselorInfo.loginserver_id)
                Timber.d("counselorInfo.email: %s", counselorInfo.email)
                Timber.d("counselorInfo.company_id: %s", counselorInfo.company_id)
                Timber.d("counselorInfo.branch_id: %s", counselorInfo.branch_id)
                Timber.d("counselorInfo.store_id: %s", counselorInfo.store_id)
                Timber.d("counselorInfo.rank_id: %s", counselorInfo.rank_id)
            }

            // Failure is routed to onError, so both paths hide the loader and show the error
            // dialog.
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")

                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    // Closing the error dialog finishes the activity, so a failed load never
                    // leaves an empty profile on screen.
                    showErrorCodeDialog(result) { finish() }
                }
            }
        }, loginserver_id)
    }

    private fun onRequestChangePassword(password: String, newPassword: String) {
        showLoadingDialog()
        dratavoLogin.requestChangePassword(object : ResponseCallback<Any?> {
            override fun onDidStart() {}
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                hideLoadingDialog()

                runOnUiThread {
                    // Logout and the jump to the login screen wait until the user dismisses the
                    // success message.
                    showMessageDialog(getString(R.string.success)) {
                        adminChangePasswordDialog.dismiss()
                        SharedPref.logoutAdmin()
                        openAdminLoginActivity()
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
                    // Unlike a failed profile load, this error keeps the activity and the password
                    // dialog open so the user can retry.
                    showErrorCodeDialog(result)
                }
            }
        }, password, newPassword)
    }

    companion object {
        private const val EDIT_PROFILE = 1001
    }
}
