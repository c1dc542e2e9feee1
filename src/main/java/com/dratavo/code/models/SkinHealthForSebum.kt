/*
 * Maps a 0–100 sebum score onto five levels from very dry to very oily. Each level carries a label
 * string, a colour, a circle-stroke drawable and a flag for whether care is needed. The SkinHealth
 * properties return those constructor values, and the two chart values come from mapping helpers
 * chosen for this scale.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthForSebum(private val _stringId: Int, private val _isCareNeeded: Boolean, private val _colorId: Int, private val _circleStrokeId: Int) : SkinHealth {
    VERY_DRY(R.string.skin_type_1, true, R.color.red, R.drawable.button_circle_red_stroke),
    DRY(R.string.skin_type_2, true, R.color.orange, R.drawable.button_circle_orange_stroke),
    MODERATE(R.string.skin_type_3, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    OILY(R.string.skin_type_4, true, R.color.orange,R.drawable.button_circle_orange_stroke),
    VERY_OILY(R.string.skin_type_5, true, R.color.red, R.drawable.button_circle_red_stroke);
    override val stringId: Int get() = _stringId
    override val colorId: Int get() = _colorId
    override val circleStrokeId: Int get() = _circleStrokeId
    override val isCareNeeded: Boolean get() = _isCareNeeded
    override fun getProgressBarValue(value: Int): Int = getLowToLowMappedValue(value)
    override fun getRadarChartValue(value: Int): Int = getMidToLowMappedValue(value)

    companion object {
        // The bands are inclusive and leave no gaps, so 25 gives DRY and 81 gives VERY_OILY.
        // Anything below 0 or above 100 throws instead of being clamped.
        fun fromInt(value: Int) =
            when(value) {
                in 0..20 -> VERY_DRY
                in 21..30 -> DRY
                in 31..50 -> MODERATE
                in 51..80 -> OILY
                in 81..100 -> VERY_OILY
                else -> throw RuntimeException("Invalid value=" + value)
            }
    }
}
