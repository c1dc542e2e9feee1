/*
 * Converts a counselor's list of UserInfo records into CustomerTable rows and passes them to the
 * customer DAO's reinsertAll inside a coroutine. The DAO is fetched from the AppDatabase singleton
 * once, when the view model is constructed.
 */
package com.dratavo.code.admin.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.CustomerDao
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.extensions.toCustomerTable
import com.dratavo.sdk.crm.network.model.UserInfo
import kotlinx.coroutines.launch

class AdminViewModel : ViewModel() {
    private val customerDao: CustomerDao

    init {
        // The !! makes construction throw if AppDatabase.getInstance() returns null, so the
        // database must exist before this view model is created.
        customerDao = AppDatabase.getInstance()!!.customerDao()
    }

    fun getCustomerListAsync(customerList: List<UserInfo>, counselorId: Int) {
        // Runs on viewModelScope, so the work is cancelled if the view model is cleared, and the
        // caller gets no result or completion signal.
        viewModelScope.launch {
            val customerTableList = ArrayList<CustomerTable>()
            customerList.forEach { customerInfo ->
                val customerTable = customerInfo.toCustomerTable(counselorId)
                customerTableList.add(customerTable)
            }
            // The whole converted list goes to the DAO in a single call, and an empty input still
            // makes the call with an empty list.
            customerDao.reinsertAll(customerTableList)
        }
    }
}
