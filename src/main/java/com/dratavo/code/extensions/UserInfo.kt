package com.dratavo.code.extensions

import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.models.GenderType
import com.dratavo.sdk.crm.network.model.UserInfo

/**
 * The first name is customer_name with every occurrence of surname removed and then trimmed. The
 * gender "Male" or "Female" (case-insensitive) maps to its GenderType, anything else to NONE.
 */
fun UserInfo.toCustomerTable(counselorId: Int): CustomerTable {
    return CustomerTable(
        firstName = customer_name.replace(surname, "").trim(),
        lastName = surname,
        mobile = phone,
        email = email,
        gender = (GenderType.values().find { it.name.equals(gender, ignoreCase = true) } ?: GenderType.NONE).id,
        counselorId = counselorId,
        crmId = customer_id,

        )
}
