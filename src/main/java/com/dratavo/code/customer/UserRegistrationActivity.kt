/*
 * Walks a new customer through six pager pages and registers them. Each page calls onNextClicked
 * with its index and a CustomerTable, and the activity copies that page's fields into its own
 * customer before advancing or starting a step. The first page checks the local database for the
 * contact through UserViewModel. The skin tone page registers with the CRM and then inserts the
 * row locally. The LiveData observers set up in onInit advance the pager when those background
 * steps finish.
 */
package com.dratavo.code.customer

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.dratavo.code.R
import com.dratavo.code.customer.signup.EventListener
import com.dratavo.code.customer.signup.FragmentAdapter
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import me.relex.circleindicator.CircleIndicator3
import timber.log.Timber

class UserRegistrationActivity : NetworkConnectionActivity(), EventListener {
    companion object {
        const val USER_PHONE_EMAIL = 0
        const val USER_GENDER = 1
        const val USER_BIRTH_DATE = 2
        const val USER_ETHNICITY = 3
        const val USER_SKIN_TONE = 4
        /**
         * These values match the page indexes, in order, and are the cases of the when in
         * onNextClicked.
         */
        const val USER_CONSENT = 5
    }
    private lateinit var dratavoCrm: DratavoCRMAPI
    private lateinit var pagerAdapter: FragmentAdapter
    private lateinit var viewModel: UserViewModel
    /**
     * One instance gathers the answers from every page; the page objects passed to onNextClicked
     * only supply the fields for their own step.
     */
    private val customer = CustomerTable()

    override fun onGetContentViewResource(): Int = R.layout.user_registration_activity

    override fun onInit() {
        Timber.d(" ")
        super.onInit()
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.user_information)
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        dratavoCrm = DratavoCRMAPI.getInstance()
        // The CRM client has to be initialized here, before registerCustomer can send a request on
        // the skin tone page.
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.accountID, ServerType.EUROPE)

        pagerAdapter = FragmentAdapter(this)
        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        // With swiping turned off, pages change only through moveToNextFragment and
        // onPreviousClicked, so no page is skipped without its onNextClicked step.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0)
        findViewById<CircleIndicator3>(R.id.circlePageIndicator).setViewPager(findViewById<ViewPager2>(R.id.viewPager))
        initGetCustomerObserver()
        initAddCustomerObserver()
    }

    private fun initGetCustomerObserver() {
        Timber.d(" ")
        // A match means the contact already exists, so the dialog is shown and the user stays on
        // the first page; an empty list advances to the gender page.
        viewModel.customerList.observe(this) { customerList ->
            hideLoadingDialog()
            if(customerList.isNotEmpty()) {
                MessageDialog(this, getString(R.string.existing_user)).show()
            } else {
                moveToNextFragment()
            }
        }
    }

    private fun initAddCustomerObserver() {
        Timber.d(" ")
        viewModel.customerId.observe(this) {
            // Any id other than -1 is treated as an inserted row; the customer is logged in with
            // both its local id and its CRM id before the pager moves on.
            if(it == null || it != -1L) {
                hideLoadingDialog()
                SharedPref.loginCustomer(it, customer.crmId,true)
                SharedData.customer = customer
                moveToNextFragment()
            }
        }
    }

    private fun addCustomer() {
        Timber.d(" ")
        // Only the values collected on the pages come from customer; every other field is a
        // literal passed as written.
        val requestB2BCustomerInfo = RequestB2BCustomerInfo.builder()
            .license_version_id(6)
            .counselor_id(SharedPref.counselorId)
            .name("FirstName")
            .surname("LastName")
            .email(customer.email)
            .gender(customer.genderType.cloudId)
            .birth(customer.birthDate)
            .age(customer.getAge30IfUnset())
            .ethnicity_id(customer.ethnicityType.cloudId)
            .skin_color_group_id(customer.skinColorType.cloudId)
            .phone(customer.mobile)
            .address("")
            .city("")
            .state("")
            .notes("")
            .build()
        registerCustomer(requestB2BCustomerInfo)
    }

    private fun registerCustomer(info: RequestB2BCustomerInfo) {
        Timber.d(" ")
        showLoadingDialog()
        dratavoCrm.requestB2BRegisterCustomer(object : ResponseCallback<Any?> {
            override fun onDidStart() {}
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                // Failures are routed to onError, so both paths close the loading dialog and show
                // the error dialog.
                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                hideLoadingDialog()
                runOnUiThread {
                    // The CRM's success result is stored as crmId before the local insert, so the
                    // row and the later login both carry it.
                    customer.crmId = result as Int
                    // A second loading dialog covers the local insert, and initAddCustomerObserver
                    // closes it.
                    showLoadingDialog()
                    viewModel.addNewCustomer(customer)
                }
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, info)
    }

    private fun getCustomer() {
        Timber.d(" ")
        showLoadingDialog()
        // Email takes priority: with both an email and a mobile number entered, only the email is
        // searched, and the mobile is used only when the email is empty.
        viewModel.getCustomer(if(customer.email.isNotEmpty()) customer.email else customer.mobile)
    }

    private fun moveToNextFragment() {
        Timber.d(" ")
        // ViewPager2 keeps the index within its page range, so calling this on the last page does
        // not go past it.
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(findViewById<ViewPager2>(R.id.viewPager).currentItem + 1)
    }

    override fun onNextClicked(position: Int, _customer: CustomerTable) {
        Timber.d(" ")
        when(position) {
            USER_PHONE_EMAIL -> {
                customer.email = _customer.email
                customer.mobile = _customer.mobile
                getCustomer()
            }
            USER_GENDER -> {
                customer.gender = _customer.gender
                moveToNextFragment()
            }
            USER_BIRTH_DATE -> {
                customer.birthDate = _customer.birthDate
                customer.setAge()
                moveToNextFragment()
            }
            USER_ETHNICITY -> {
                customer.ethnicity = _customer.ethnicity
                moveToNextFragment()
            }
            USER_SKIN_TONE -> {
                customer.skinColor = _customer.skinColor
                // The CRM request needs the network, so without a connection connectToNetwork is
                // called and nothing is sent yet.
                if (isConnected()) {
                    addCustomer()
                } else {
                    connectToNetwork()
                }
            }
            USER_CONSENT -> {
                if(isConnected()) {
                    startAnalysisActivity()
                    // Finishing removes the registration screen from the back stack once the
                    // analysis has started.
                    finish()
                } else {
                    connectToNetwork()
                }
            }
        }
    }

    override fun onPreviousClicked() {
        Timber.d(" ")
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(findViewById<ViewPager2>(R.id.viewPager).currentItem - 1)
    }
}
