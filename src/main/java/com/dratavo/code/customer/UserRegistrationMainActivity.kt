/*
 * Entry screen that lets a user either continue as an existing customer or open
 * UserRegistrationActivity as a new one. An existing customer enters an email or phone number,
 * which is searched in the local database through UserViewModel. On a match, the first customer
 * found is logged in and the analysis starts at once if connected. Otherwise the app goes through
 * connectToNetwork, and onResume starts the analysis once the screen comes back with a connection.
 */
package com.dratavo.code.customer

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class UserRegistrationMainActivity : NetworkConnectionActivity() {
    private lateinit var viewModel: UserViewModel
    private var isLoginStarted = false

    override fun onGetContentViewResource(): Int = R.layout.user_information_main_activity

    override fun onInit() {
        Timber.d(" ")
        super.onInit()
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.user_information)
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        findViewById<Button>(R.id.btnYesExisting).setOnClickListener {
            // Choosing yes swaps the choice panel for the lookup form in the same activity.
            findViewById<ConstraintLayout>(R.id.clExistingUser).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clChooseUser).visibility = View.GONE
        }
        findViewById<Button>(R.id.btnNoExisting).setOnClickListener {
            // This activity is not finished here, so going back from registration returns to the
            // choice screen.
            startActivity(Intent(this, UserRegistrationActivity::class.java))
        }
        findViewById<Button>(R.id.btnConnectUser).setOnClickListener {
            // Empty input only sets a field error; any other text is sent as is and matched
            // against both email and mobile.
            if(findViewById<EditText>(R.id.etEmailPhone).text.isNotEmpty()) {
                getCustomer(findViewById<EditText>(R.id.etEmailPhone).text.toString())
            } else {
                findViewById<EditText>(R.id.etEmailPhone).error = getString(R.string.email_phone_number_required)
            }
        }

        initGetCustomerObserver()
    }

    private fun getCustomer(userEmailPhone: String) {
        Timber.d(" ")
        showLoadingDialog()
        viewModel.getCustomer(userEmailPhone)
    }

    private fun initGetCustomerObserver() {
        Timber.d(" ")
        viewModel.customerList.observe(this) { customerList ->
            hideLoadingDialog()
            if(customerList.isNotEmpty()) {
                // When several rows match, only the first one is logged in.
                val customer = customerList[0]
                SharedPref.loginCustomer(customer.id!!, customer.crmId,true)
                SharedData.customer = customer
                isLoginStarted = true
                mustUseCndpWifi = true
                isCndpWifiActivity = true
                setMustUseCndpWifi()
                // If the network is down, isLoginStarted, set above, lets onResume finish this
                // step after connectToNetwork returns here.
                if(isConnected()) {
                    startAnalysisActivity()
                    finish()
                } else {
                    connectToNetwork()
                }
            } else {
                MessageDialog(this, getString(R.string.user_details_not_found)).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only set after a successful lookup, so a normal return to this screen does not start the
        // analysis; nor does a return while the network is still down.
        if(isLoginStarted && isConnected()) {
            startAnalysisActivity()
            finish()
        }
    }
}
