package com.dratavo.code.customer.signup

import com.dratavo.code.database.tables.CustomerTable

/**
 * Implemented by the activity that hosts the registration pages: each page hands on its answer with
 * its own position, or asks for the page before.
 */
interface EventListener {
    /**
     * position is the page's constant from UserRegistrationActivity, such as USER_SKIN_TONE.
     */
    fun onNextClicked(position: Int, _customer: CustomerTable)
    fun onPreviousClicked()
}
