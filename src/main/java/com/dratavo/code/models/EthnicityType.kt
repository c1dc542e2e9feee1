/*
 * Lists ethnicities, tying each to a numeric id, a short code, a display string resource, a cloud
 * id and the SDK's skin colour setting. The companion lookups turn a stored id or cloud id back
 * into an entry, and any unknown number falls back to NONE. Callers can test for NONE with isSet
 * or swap it for a default through asianEastIfUnset.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.sdk.skin.image.CWImageDefines

enum class EthnicityType(
    val id: Int,
    val code: String,
    val textId: Int,
    val cloudId: Int,
    val cwImageSkinScalpColor: CWImageDefines.CWImageSkinScalpColor
) {
    NONE(0, "XX", R.string.ethnicity, 0, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_None),
    ASIAN_EAST(1, "AE", R.string.ethnicity_asian_east, 1, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinAsianEast),
    SOUTH_ASIAN(2, "SA", R.string.ethnicity_south_asian, 2, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinSouthAsian),
    CAUCASIAN(3, "CA", R.string.ethnicity_caucasian, 3, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinCaucasian),
    DARK_SKIN(4, "DS", R.string.ethnicity_dark_skins, 4, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinDarkSkins),
    HISPANIC(5, "HI", R.string.ethnicity_hispanic, 5, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinHispanic),
    MIDDLE_EAST(6, "ME", R.string.ethnicity_middle_east, 6, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinMiddleEast),
    SE_ASIAN(7, "AS", R.string.ethnicity_southeast_asian, 7, CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinSEAsian);

    companion object {
        /**
         * Each lookup scans all eight entries in order. Because id and cloudId are equal for every
         * entry, fromId(3) and fromCloudId(3) both give CAUCASIAN, while fromId(9) gives NONE.
         */
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: NONE
        fun fromCloudId(cloudId: Int) = values().firstOrNull { it.cloudId == cloudId } ?: NONE
    }

    fun isSet() = this != NONE

    val asianEastIfUnset: EthnicityType get() {
        return if (this == NONE) {
            ASIAN_EAST
        } else {
            this
        }
    }
}
