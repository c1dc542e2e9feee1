/*
 * Maps a 0–100 score onto five health levels where a low score is best, so 0..20 is EXCELLENT and
 * 81..100 is VERY_POOR. Only POOR and VERY_POOR set the care flag. The progress bar and the radar
 * chart each get their value from a different mapping helper.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthStartsExcellent(private val _stringId: Int, private val _isCareNeeded: Boolean, private val _colorId: Int, private val _circleStrokeId: Int) : SkinHealth {
    EXCELLENT(R.string.skin_health_1, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    GOOD(R.string.skin_health_2, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    MODERATE(R.string.skin_health_3, false, R.color.orange, R.drawable.button_circle_orange_stroke),
    POOR(R.string.skin_health_4, true, R.color.orange, R.drawable.button_circle_orange_stroke),
    VERY_POOR(R.string.skin_health_5, true, R.color.red, R.drawable.button_circle_red_stroke);

    override val stringId: Int get() = _stringId
    override val colorId: Int get() = _colorId
    override val circleStrokeId: Int get() = _circleStrokeId
    override val isCareNeeded: Boolean get() = _isCareNeeded
    override fun getProgressBarValue(value: Int): Int = getLowToHighMappedValue(value)
    override fun getRadarChartValue(value: Int): Int = getLowToLowMappedRadarValue(value)

    companion object {
        // The bands are inclusive and contiguous: 30 gives GOOD and 31 gives MODERATE. Values
        // outside 0..100 throw RuntimeException.
        fun fromInt(value: Int) =
            when(value) {
                in 0..20 -> EXCELLENT
                in 21..30 -> GOOD
                in 31..50 -> MODERATE
                in 51..80 -> POOR
                in 81..100 -> VERY_POOR
                else -> throw RuntimeException("Invalid value=" + value)
            }
    }
}
