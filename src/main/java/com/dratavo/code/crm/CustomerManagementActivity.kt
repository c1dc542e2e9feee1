/*
 * The customer list on screen is driven by the view model. onInit subscribes the adapter to
 * customerList, and every load, search or local delete only asks the view model, with results
 * arriving through that observer. Row callbacks from CustomerListAdapter lead to a details dialog
 * or to a confirmation dialog. From that dialog, deletion runs on the CRM first and on the local
 * table only after the CRM reports success. The search is then run again with the current text and
 * search type, so the list keeps its filter.
 */
package com.dratavo.code.crm

import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.crm.adapter.CustomerListAdapter
import com.dratavo.code.crm.viewmodel.CustomerManagementViewModel
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.sdk.util.ResponseCallback
import timber.log.Timber

/**
 * Settings > CRM: the stored customers, searched by id, name, mobile or email; a row shows its
 * details or deletes the customer from the CRM and from the local table.
 */
class CustomerManagementActivity : BaseActivity() {

    private lateinit var viewModel: CustomerManagementViewModel
    private lateinit var adapter: CustomerListAdapter

    override fun onGetContentViewResource(): Int = R.layout.customer_management_activity

    override fun onInit() {
        Timber.d(" ")
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.crm)
        viewModel = ViewModelProvider(this)[CustomerManagementViewModel::class.java]
        adapter = CustomerListAdapter(this, ::showDetails, ::confirmDelete)
        findViewById<RecyclerView>(R.id.recyclerCustomers).apply {
            layoutManager = LinearLayoutManager(this@CustomerManagementActivity)
            adapter = this@CustomerManagementActivity.adapter
        }
        // Each list the view model publishes replaces the adapter's list; this observer is how
        // loads, searches and deletes reach the screen.
        viewModel.customerList.observe(this) { adapter.setCustomerList(it) }
        findViewById<Button>(R.id.btnSearch).setOnClickListener { search() }
        viewModel.loadCustomerList()
    }

    private fun search() {
        val text = findViewById<EditText>(R.id.edtSearch).text.toString().trim()
        Timber.d("text=$text")
        when {
            // Text is trimmed first, so a blank or spaces-only search shows the full list.
            text.isEmpty() -> viewModel.loadCustomerList()
            else -> when (findViewById<RadioGroup>(R.id.rgSearchType).checkedRadioButtonId) {
                R.id.rbSearchId -> viewModel.searchCustomerById(text)
                R.id.rbSearchMobile -> viewModel.searchCustomerByMobile(text)
                R.id.rbSearchEmail -> viewModel.searchCustomerByEmail(text)
                else -> viewModel.searchCustomerByName(text)
            }
        }
    }

    private fun showDetails(customer: CustomerTable) {
        // One "label: value" line for each field, joined with newlines into the dialog message,
        // with the full name used as the title.
        val details = listOf(
            "${getString(R.string.email)}: ${customer.email}",
            "${getString(R.string.mobile_number)}: ${customer.mobile}",
            "${getString(R.string.gender)}: ${getString(customer.genderType.textId)}",
            "${getString(R.string.birth_date)}: ${customer.birthDate}",
            "${getString(R.string.ethnicity)}: ${getString(customer.ethnicityType.textId)}"
        ).joinToString("\n")
        showDialog(MessageDialog(this, details, customer.fullName))
    }

    private fun confirmDelete(customer: CustomerTable) {
        // deleteCustomer is only reached through the callback handed to this dialog, so nothing is
        // removed until the user confirms.
        showDialog(MessageDialog(this, getString(R.string.delete_customer_confirmation), "", "",
            getString(R.string.delete), getString(R.string.cancel), "", { deleteCustomer(customer) }))
    }

    private fun deleteCustomer(customer: CustomerTable) {
        Timber.d("crmId=${customer.crmId}")
        showLoadingDialog()
        dratavoCrmApi.requestB2BDeleteCustomer(object : ResponseCallback<Any?> {
            override fun onDidStart() {}

            override fun onSuccess(result: Any?) {
                // The response callback is moved onto the UI thread before dialogs or the view
                // model are touched.
                runOnUiThread {
                    hideLoadingDialog()
                    // A customer with no local id is skipped here, but the list is still
                    // refreshed.
                    customer.id?.let { viewModel.deleteCustomer(it) }
                    search()
                }
            }

            override fun onFailure(result: Any?) {
                // A failure response is handled exactly like an error: the loading dialog is
                // closed and the error code dialog shown.
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, customer.crmId)
    }
}
