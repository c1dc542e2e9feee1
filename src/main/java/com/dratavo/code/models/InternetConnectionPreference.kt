/*
 * Whether mobile data may be used; fromId maps any id other than 1 to NONE.
 */
package com.dratavo.code.models

enum class InternetConnectionPreference(val id: Int) {
    NONE(0),
    ALLOW_MOBILE_DATA(1);

    companion object {
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: NONE
    }

    fun isNone() = this == NONE

    fun isMobileDataAllowed() = this == ALLOW_MOBILE_DATA
}
