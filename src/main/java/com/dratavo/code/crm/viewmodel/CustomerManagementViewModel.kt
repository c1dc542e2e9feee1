/*
 * Keeps the customer list for a screen and moves customer data between the caller and the local
 * database. Every query runs in viewModelScope and posts its result to one shared LiveData, so
 * whichever load or search finishes last decides what observers see. Syncing and deleting only
 * change the database, so the caller must run loadCustomerList or a search afterwards to see the
 * change.
 */
package com.dratavo.code.crm.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.CustomerDao
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.extensions.toCustomerTable
import com.dratavo.sdk.crm.network.model.UserInfo

import kotlinx.coroutines.launch

class CustomerManagementViewModel : ViewModel() {

    /**
     * The database instance must exist before this view model is created, because the non-null
     * assertion throws if getInstance returns null.
     */
    private val customerDao: CustomerDao = AppDatabase.getInstance()!!.customerDao()

    private val _customerList = MutableLiveData<List<CustomerTable>>()
    val customerList: LiveData<List<CustomerTable>> = _customerList

    /**
     * Maps each UserInfo to a row tagged with counselorId and passes them all to reinsertAll in
     * one call.
     */
    fun getCustomerListAsync(
        customerList: List<UserInfo>,
        counselorId: Int,
    ) {
        viewModelScope.launch {
            val customerEntities = customerList.map { userInfo ->
                userInfo.toCustomerTable(counselorId)
            }
            customerDao.reinsertAll(customerEntities)
        }
    }

    fun loadCustomerList() {
        viewModelScope.launch {
            // postValue works from any thread, and if several values arrive before the main thread
            // runs, only the latest is delivered.
            _customerList.postValue(customerDao.getAll())
        }
    }

    fun searchCustomerById(id: String) {
        viewModelScope.launch {
            _customerList.postValue(customerDao.searchCustomerById(id))
        }
    }

    fun searchCustomerByName(name: String) {
        viewModelScope.launch {
            _customerList.postValue(customerDao.searchCustomerByName(name))
        }
    }

    fun searchCustomerByMobile(mobile: String) {
        viewModelScope.launch {
            _customerList.postValue(customerDao.searchCustomerByMobile(mobile))
        }
    }

    fun searchCustomerByEmail(email: String) {
        viewModelScope.launch {
            _customerList.postValue(customerDao.searchCustomerByEmail(email))
        }
    }

    /**
     * Deletes by id only and does not refresh the list that observers are shown.
     */
    fun deleteCustomer(customerId: Long) {
        viewModelScope.launch {
            customerDao.delete(customerId)
        }
    }
}
