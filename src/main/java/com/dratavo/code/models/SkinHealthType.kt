/*
 * Groups a 0–100 score into five named health levels, each with a numeric id from 1 to 5 and a
 * label resource. fromInt uses the same inclusive bands as the skin enums, so 45 gives POOR and
 * 101 throws.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthType(val id: Int, val stringId: Int) {
    ALARMING(1, R.string.skin_health_alarming),
    VERY_POOR(2, R.string.skin_health_very_poor),
    POOR(3, R.string.skin_health_poor),
    GOOD(4, R.string.skin_health_good),
    EXCELLENT(5, R.string.skin_health_excellent);


    companion object {
        fun fromInt(value: Int) =
            when(value) {
                in 0..20->ALARMING
                in 21..30->VERY_POOR
                in 31..50->POOR
                in 51..80->GOOD
                in 81..100->EXCELLENT
                else -> throw RuntimeException("Invalid value=" + value)
            }
    }
}
