package com.dratavo.code.extensions

import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.sdk.crm.network.model.UserInfo

/**
 * The first name is customer_name with every occurrence of surname removed and then trimmed. Any
 * gender other than "Male" (case-insensitive) maps to 1, and "Male" maps to 0.
 */
fun UserInfo.toCustomerTable(counselorId: Int): CustomerTable {
    return CustomerTable(
        firstName = customer_name.replace(surname, "").trim(),
        lastName = surname,
        mobile = phone,
        email = email,
        gender = if (!gender.equals("Male", ignoreCase = true)) 1 else 0,
        counselorId = counselorId,
        crmId = customer_id,

        )
}
