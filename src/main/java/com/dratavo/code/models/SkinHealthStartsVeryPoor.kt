/*
 * Maps a 0–100 score onto the same five health labels as SkinHealthStartsExcellent, but in
 * reverse, so a low score means poor health. Only VERY_POOR and POOR set the care flag. The chart
 * values use mapping helpers that differ from the ones in the excellent-first enum.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthStartsVeryPoor(private val _stringId: Int, private val _isCareNeeded: Boolean, private val _colorId: Int, private val _circleStrokeId: Int) : SkinHealth {
    VERY_POOR(R.string.skin_health_5, true, R.color.red, R.drawable.button_circle_red_stroke),
    POOR(R.string.skin_health_4, true, R.color.orange, R.drawable.button_circle_orange_stroke),
    MODERATE(R.string.skin_health_3, false, R.color.orange, R.drawable.button_circle_orange_stroke),
    GOOD(R.string.skin_health_2, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    EXCELLENT(R.string.skin_health_1, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke);

    override val stringId: Int get() = _stringId
    override val colorId: Int get() = _colorId
    override val circleStrokeId: Int get() = _circleStrokeId
    override val isCareNeeded: Boolean get() = _isCareNeeded
    override fun getProgressBarValue(value: Int): Int = getLowToLowMappedValue(value)
    override fun getRadarChartValue(value: Int): Int = getLowToHighMappedValue(value)

    companion object {
        // For example, 15 gives VERY_POOR and 90 gives EXCELLENT. Bands are inclusive, and values
        // outside 0..100 throw.
        fun fromInt(value: Int) =
            when(value) {
                in 0..20 -> VERY_POOR
                in 21..30 -> POOR
                in 31..50 -> MODERATE
                in 51..80 -> GOOD
                in 81..100 -> EXCELLENT
                else -> throw RuntimeException("Invalid value=" + value)
            }
    }
}
