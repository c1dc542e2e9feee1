/*
 * Runs the administrator profile screen in two modes chosen by a boolean extra: first-time
 * fill-in, where the privacy agreement must be ticked before saving, and editing, where the
 * current counselor record is loaded first. onInit sets up the login API and then the CRM API,
 * wires the listeners and shows any profile image URI saved earlier. Saving goes validateFields,
 * then RequestCounselorInfo, then the CRM update call; only a 200 result writes the country code
 * and company name to SharedPref and finishes with RESULT_OK. Picked photos and the
 * password-change dialog also go through this activity, and each server call shows a loading
 * dialog until its callback hides it.
 */
package com.dratavo.code.admin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CounselorInfo
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.dratavo.util.CompanyInfo
import com.dratavo.util.Gender
import com.dratavo.util.JobPosition
import com.google.gson.Gson
import kotlinx.android.synthetic.main.admin_edit_activity.*
import timber.log.Timber

/**
 * Implements View.OnClickListener so that one onClick handles the save, add-image and
 * change-password buttons by view id.
 */
class AdminProfileEditActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * When the extra is missing, getBooleanExtra returns false, so the screen opens in
         * first-time fill-in mode.
         */
        private const val EXTRA_TO_EDIT = "EXTRA_TO_EDIT"
        /**
         * onActivityResult only accepts a picked image when the request code matches this value.
         */
        private const val PICK_PHOTO_CODE = 100

        /**
         * Passing true opens edit mode, which loads the stored counselor. Passing false opens the
         * fill-in form, which needs the privacy agreement.
         */
        fun newIntent(context: Context, toEdit: Boolean): Intent {
            return Intent(context, AdminProfileEditActivity::class.java).also {
                it.putExtra(EXTRA_TO_EDIT, toEdit)
            }
        }
    }

    private lateinit var dratavoCrm: DratavoCRMAPI
    private lateinit var dratavoLogin: DratavoLoginAPI
    private var toEdit: Boolean = false
    private var gender = -1
    private var jobPosition = JobPosition.GENERAL_MANAGER
    /**
     * Cleared and refilled by loadSpinners, so the list never holds duplicate positions across
     * calls.
     */
    private var rankList = mutableListOf<SpinnerModel>()
    private var company = CompanyInfo.UNKNOWN
    private var companyList = mutableListOf<SpinnerModel>()

    private val adminPrivacyDialog = AdminPrivacyDialog()
    /**
     * The first lambda sends the old and new password to onRequestChangePassword. The second lets
     * the dialog show its messages through this activity's message dialog.
     */
    private val adminChangePasswordDialog = AdminChangePasswordDialog(
        { oldPassword, newPassword ->
            onRequestChangePassword(oldPassword, newPassword)
        },
        { message -> showMessageDialog(message) })

    override fun onGetContentViewResource() = R.layout.admin_edit_activity

    override fun onInit() {
        btnSave.setOnClickListener(this)
        ivAddImage.setOnClickListener(this)
        btnChangePassword.setOnClickListener(this)
        toEdit = intent.getBooleanExtra(EXTRA_TO_EDIT, false)

        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(applicationContext, 51, UserType.COUNSELOR, ServerType.EUROPE)

        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.getAccountID(), ServerType.EUROPE)

        // In edit mode Save is enabled at once and the agreement row is hidden. In fill-in mode
        // Save stays disabled until the checkbox is ticked.
        if (toEdit) {
            onRequestGetCounselor(SharedPref.login_server_id)
            imgHome.visibility = View.VISIBLE
            txtTitle.text = getString(R.string.profile_edit)
            btnChangePassword.visibility = View.VISIBLE
            llPrivacyAgreement.visibility = View.GONE
            btnSave.isEnabled = true
        } else {
            imgHome.visibility = View.INVISIBLE
            txtTitle.text = getString(R.string.administrator_account_fill_in_information)
            btnChangePassword.visibility = View.GONE
            llPrivacyAgreement.visibility = View.VISIBLE
            btnSave.isEnabled = false
        }

        // Ticking or unticking the box enables or disables Save. validateFields checks the box
        // again in fill-in mode, so Save cannot skip the agreement.
        cbIagree.setOnCheckedChangeListener { _, isChecked ->
            btnSave.isEnabled = isChecked
        }

        tvPrivacyPolicy.setOnClickListener {
            adminPrivacyDialog.show(supportFragmentManager, "dialog_privacy_policy")
        }


        // loadFromUri returns null when no URI is stored, so the add-image hint stays visible.
        loadFromUri()?.also { uri ->
            ivProfile.setImageURI(uri)
            tvAddImage.visibility = View.GONE
        }
    }

    /**
     * Puts a prompt entry at index 0, then adds one entry per JobPosition in declaration order.
     * Underscores in each name become spaces, so GENERAL_MANAGER is shown as "GENERAL MANAGER".
     */
    private fun loadSpinners() {
        rankList.clear()
        val promptEntry = SpinnerModel().apply {
            this.id = -10
            this.name = getString(R.string.select_position)
        }

        rankList.add(promptEntry)

        for (job in JobPosition.values()) {
            val model: SpinnerModel = SpinnerModel().apply {
                id = job.value
                name = job.name.replace("_", " ")
            }

            rankList.add(model)
        }

        SpinnerModelAdapter(this, android.R.layout.simple_spinner_dropdown_item, rankList)
    }


    /**
     * Checks the name first and the agreement second, and stops at the first failure with a
     * message dialog. isNullOrEmpty only rejects empty text, so a name made only of spaces passes.
     */
    private fun validateFields(): Boolean {
        if (etFirstName.text.isNullOrEmpty() || etLastName.text.isNullOrEmpty()) {
            showMessageDialog(getString(R.string.input_name_msg))
            return false
        }

        if (!cbIagree.isChecked && !toEdit) {
            showMessageDialog(getString(R.string.please_agree_msg))
            return false
        }

        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.dratavo.kiosk.myskin.R.id.btnSave -> {
                if (validateFields()) {
                    // The counselor id comes from SharedPref and the names come from the text
                    // fields. Memo, phone, gender and rank are fixed values. The country and
                    // company fields are not sent; they are stored locally only after a successful
                    // update.
                    val requestCounselorInfo = RequestCounselorInfo.builder()
                        .counselor_id(SharedPref.counselorId)
                        .name(etFirstName.text.toString())
                        .surname(etLastName.text.toString())
                        .memo("memo")
                        .phone("")
                        .gender(Gender.MALE.value)
                        .rank_id(JobPosition.GENERAL_MANAGER.value)
                        .build()
                    onRequestUpdateCounselor(requestCounselorInfo)
                }
            }

            com.dratavo.kiosk.myskin.R.id.ivAddImage -> {
                onPickPhoto()
            }

            com.dratavo.kiosk.myskin.R.id.btnChangePassword -> {
                adminChangePasswordDialog.show(supportFragmentManager, "dialog_change_admin_password")
            }


        }
    }

    /**
     * Shows the loading dialog before the request. Every callback path except onDidStart hides it
     * again. The id is passed to the CRM call after the callback.
     */
    private fun onRequestGetCounselor(loginserver_id: Int) {
        Timber.d("loginserver_id=$loginserver_id")
        showLoadingDialog()
        dratavoCrm.requestGetCounselor(object : ResponseCallback<Any> {
            override fun onDidStart() {}
            override fun onSuccess(result: Any) {
                Timber.d("result=$result")
                hideLoadingDialog()
                // The success result must be a CounselorInfo. Any other type throws a
                // ClassCastException at this cast.
                val counselorInfo = result as CounselorInfo
                // View updates run on the UI thread because the callback may arrive on another
                // thread. Country code, optic number, serial and company name come from local
                // storage, not from the response.
                runOnUiThread {
                    etFirstName.setText(counselorInfo.name)
                    etLastName.setText(counselorInfo.surname)
                    tvEmailAddress.text = counselorInfo.email
                    Timber.d("SharedPref.countryCode = " + SharedPref.countryCode)
                    spinCountryCode.setCountryForNameCode(SharedPref.countryCode)
                    tvOpticNumberVal.text = SharedData.device.opticNumber
                    tvSerialNumberVal.text = SharedData.device.ssid
                    etCompanyName.setText(SharedPref.companyName)
                }

                Timber.d("counselorInfo.counselor_id: %s", counselorInfo.counselor_id)
                Timber.d("counselorInfo.loginserver_id: %s", counselorInfo.loginserver_id)
                Timber.d("counselorInfo.email: %s", counselorInfo.email)
                Timber.d("counselorInfo.company_id: %s", counselorInfo.company_id)
                Timber.d("counselorInfo.branch_id: %s", counselorInfo.branch_id)
                Timber.d("counselorInfo.store_id: %s", counselorInfo.store_id)
                Timber.d("counselorInfo.rank_id: %s", counselorInfo.rank_id)
                Timber.d("counselorInfo.name: %s", counselorInfo.name)
                Timber.d("counselorInfo.surname: %s", counselorInfo.surname)
            }

            // Forwards to onError, so a failure and an error both hide the loading dialog and show
            // the same error dialog.
            override fun onFailure(result: Any) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, loginserver_id)
    }

    /**
     * The request is logged as JSON before it is sent. The callback decides between success and
     * error from the returned status value.
     */
    private fun onRequestUpdateCounselor(counselorInfo: RequestCounselorInfo) {
        showLoadingDialog()
        Timber.d("RequestCounselorInfo = " + Gson().toJson(counselorInfo))

        dratavoCrm.requestUpdateCounselor(object : ResponseCallback<Any> {
            override fun onDidStart() {}
            override fun onSuccess(result: Any) {
                Timber.d("result=$result")
                // Only an Int equal to 200 counts as success. Any other Int is shown as an error
                // code and closes the screen afterwards; for example, 500 shows
                // showErrorCodeDialog(500) and then calls finish(). A result that is not an Int
                // throws at this cast.
                if (result as Int == 200) {
                    Timber.d("onSuccess: counselorId=$result")
                    Timber.d("selectedCountryNameCode = " + spinCountryCode.selectedCountryNameCode)
                    Timber.d("selectedCountryCode = " + spinCountryCode.selectedCountryCode)
                    Timber.d("selectedCountryName = " + spinCountryCode.selectedCountryName)
                    Timber.d("selectedCountryCodeAsInt = " + spinCountryCode.selectedCountryCodeAsInt)
                    Timber.d("selectedCountryEnglishName = " + spinCountryCode.selectedCountryEnglishName)
                    // These local preferences change only after the server has accepted the
                    // update, so a failed save leaves them as they were.
                    SharedPref.countryCode = spinCountryCode.selectedCountryNameCode
                    SharedPref.companyName = etCompanyName.text.toString()
                    hideLoadingDialog()
                    runOnUiThread {
                        // RESULT_OK is set before the dialog appears, so the calling screen
                        // receives it when finish() runs after the dialog is dismissed.
                        setResult(Activity.RESULT_OK)
                        showMessageDialog(getString(R.string.registration_successful)) {
                            finish()
                        }
                    }
                } else {
                    hideLoadingDialog()
                    runOnUiThread {
                        showErrorCodeDialog(result) { finish() }
                    }
                }
            }

            override fun onFailure(result: Any) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, counselorInfo)
    }

    /**
     * If no installed app handles ACTION_PICK for images, resolveActivity returns null and the tap
     * does nothing.
     */
    fun onPickPhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, PICK_PHOTO_CODE)
        }
    }

    /**
     * Returns null when the stored string is empty. Otherwise it returns the parsed URI. If
     * parsing throws IllegalArgumentException, the stack trace is printed and null is returned.
     */
    fun loadFromUri(): Uri? {
        var imageUri: Uri? = null
        try {
            if (SharedPref.profileImageUri.isEmpty()) {
                return null
            } else {
                imageUri = Uri.parse(SharedPref.profileImageUri)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return imageUri
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a different request code leaves both the stored URI and the shown
        // image unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_PHOTO_CODE) {
            // No URI from the picker is stored as empty, which loadFromUri reads as no image.
            SharedPref.profileImageUri = data?.data?.toString().orEmpty()
            ivProfile.setImageURI(data?.data)
            tvAddImage.visibility = View.GONE
        }
    }

    /**
     * Holds one spinner row. id takes JobPosition.value, or the prompt's marker, and name is the
     * text shown.
     */
    data class SpinnerModel(
            var id: Int = 0,
            var name: String = ""
    )

    /**
     * After a successful change and the dismissal of the success dialog, the password dialog
     * closes, the admin is logged out and the admin login screen opens, so the next sign-in needs
     * the new password.
     */
    private fun onRequestChangePassword (password : String, newPassword : String) {

        showLoadingDialog()
        dratavoLogin.requestChangePassword(object : ResponseCallback<Any> {

            override fun onDidStart() {

            }

            override fun onSuccess(result: Any) {
                Timber.d("result=$result")
                hideLoadingDialog()
                runOnUiThread {
                    showMessageDialog(getString(R.string.success)) {
                        adminChangePasswordDialog.dismiss()
                        SharedPref.logoutAdmin()
                        openAdminLoginActivity()
                    }
                }

            }

            // Like the other requests, failure goes to onError, which hides the loading dialog on
            // the UI thread and shows the error code.
            override fun onFailure(result: Any) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, password, newPassword)

    }
}
