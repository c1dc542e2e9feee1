/*
 * Genders with a local id, code, string resource, cloud id and SDK gender value. Lookups fall back
 * to NONE, and femaleIfUnset turns NONE into FEMALE.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.sdk.skin.image.CWImageDefines

enum class GenderType(val id: Int, val code: String, val textId: Int, val cloudId: Int, val cwImageGender: CWImageDefines.CWImageGender) {
    /**
     * NONE's cloudId is 3, so fromCloudId(3) and fromCloudId(0) both yield NONE, the first by a
     * match and the second by the fallback.
     */
    NONE(0, "XX", R.string.gender, 3, CWImageDefines.CWImageGender.kCWImageGender_None),
    MALE(1, "M", R.string.male, 1, CWImageDefines.CWImageGender.kCWImageGender_Male),
    FEMALE(2, "F", R.string.female, 2, CWImageDefines.CWImageGender.kCWImageGender_Female);

    companion object {
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: NONE
        fun fromCloudId(cloudId: Int) = values().firstOrNull { it.cloudId == cloudId } ?: NONE
    }

    fun isSet() = this != NONE

    val femaleIfUnset: GenderType get() {
        return if (this == NONE) {
            FEMALE
        } else {
            this
        }
    }
}
