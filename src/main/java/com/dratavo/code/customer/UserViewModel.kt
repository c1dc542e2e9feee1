/*
 * Runs the customer DAO calls in viewModelScope and publishes their results through LiveData that
 * the registration activities observe.
 */
package com.dratavo.code.customer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.CustomerDao
import com.dratavo.code.database.tables.CustomerTable
import kotlinx.coroutines.launch

class UserViewModel : ViewModel() {
    private val customerDao: CustomerDao = AppDatabase.getInstance()!!.customerDao()
    private val _customerId = MutableLiveData<Long>()
    private val _customerList = MutableLiveData<List<CustomerTable>>()
    val customerId: LiveData<Long> = _customerId
    val customerList: LiveData<List<CustomerTable>> = _customerList

    fun addNewCustomer(customer: CustomerTable) {
        viewModelScope.launch {
            // The id returned by the insert is posted; UserRegistrationActivity ignores a value of
            // -1.
            _customerId.postValue(customerDao.insert(customer))
        }
    }

    fun getCustomer(keyword: String) {
        viewModelScope.launch {
            _customerList.postValue(customerDao.getCustomerByEmailOrMobile(keyword))
        }
    }
}
