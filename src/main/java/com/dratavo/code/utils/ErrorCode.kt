package com.dratavo.code.utils

import com.dratavo.code.R

/**
 * Error codes, each with its numeric ID and the string resource for its message.
 *
 * @property id The numeric error code
 * @property stringId The string resource ID for displaying the error message
 */
enum class ErrorCode(val id: Int, val stringId: Int) {
    /**
     * Fallback for any ID without an entry; its string ID of 0 is not a valid resource, so check
     * for NONE before resolving a message.
     */
    NONE(0, 0),

    CHECK_ID_PASSWORD(4001, R.string.error_4001),
    ERROR_TOKEN_INFO(4010, R.string.error_4010),
    INVALID_PASSWORD(4015, R.string.invalid_password),
    USED_EMAIL(12001, R.string.error_12001),
    UNCONFIRMED_EMAIL(12004, R.string.confirm_email),
    INVALID_ACCESS_TOKEN(40014, R.string.error_40014),

    MISSING_FIELDS(1010, R.string.error_1010),
    /**
     * Two entries share one message string, so the message alone cannot tell them apart; compare
     * by id or enum instead.
     */
    DUPLICATE_EMAIL(1006, R.string.error_4001),  // Uses same message as CHECK_ID_PASSWORD

    NULL_NAME(30001, R.string.error_30001),
    NULL_PHONE(30002, R.string.error_30002),
    NULL_POSITION(30003, R.string.error_30003),

    /**
     * Small positive and negative IDs sit beside the four- and five-digit ones, so IDs must stay
     * unique across all groups for fromId to be unambiguous.
     */
    INCORRECT_INFO_PASSWORD(2, R.string.error_2),
    OPTIC_NUMBER_IN_USE(4, R.string.error_4),
    OPTIC_NUMBER_DIFFERENT_USER(7, R.string.error_7),
    INCORRECT_APP_ID(5, R.string.error_5),

    TOKEN_EXPIRED(-101, R.string.error_neg101),

    PRODUCT_NOT_EXIST(-200, R.string.error_neg200),
    PRODUCT_BLOCK(-201, R.string.error_neg201),
    APP_ID_NOT_MATCH(-202, R.string.error_neg202),
    EXPIRED_LICENSE_PERIOD(-203, R.string.error_neg203);

    companion object {
        /**
         * Find an ErrorCode by its numeric ID.
         * Returns NONE if no matching code is found.
         *
         * @param id The numeric error code
         * @return The matching ErrorCode or NONE if not found
         */
        fun fromId(id: Int): ErrorCode {
            // Linear scan over all entries; the first match wins, and an unknown ID yields NONE
            // rather than null or an exception.
            return values().find { it.id == id } ?: NONE
        }
    }
}
