/*
 * Hydration levels from very dehydrated to very hydrated, each carrying label, colour and stroke
 * resources and a care-needed flag. fromInt picks a level from a 0 to 100 score, and the chart
 * overrides reuse SkinHealth's default mappings.
 */
package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Only the two dehydrated levels need care, while the colours run red, orange, primary, orange,
 * red, so both extremes share one look.
 */
enum class SkinHealthForHydration (override val stringId: Int, override val isCareNeeded: Boolean, override val colorId: Int, override val circleStrokeId: Int): SkinHealth {

    VERY_DEHYDRATED(R.string.hydration_a, true, R.color.red, R.drawable.button_circle_red_stroke),
    DEHYDRATED(R.string.hydration_b, true, R.color.orange, R.drawable.button_circle_orange_stroke),
    MODERATE(R.string.hydration_c, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    HYDRATED(R.string.hydration_d, false, R.color.orange, R.drawable.button_circle_orange_stroke),
    VERY_HYDRATED(R.string.hydration_e, false, R.color.red, R.drawable.button_circle_red_stroke),
    ;

    companion object {
        /**
         * Bands match those of the SkinHealth mappings; e.g. 25 yields DEHYDRATED, and any value
         * outside 0 to 100 throws.
         */
        fun fromInt(value: Int): SkinHealthForHydration {
            return when (value) {
                in 0..20 -> VERY_DEHYDRATED
                in 21..30 -> DEHYDRATED
                in 31..50 -> MODERATE
                in 51..80 -> HYDRATED
                in 81..100 -> VERY_HYDRATED
                else -> {
                    throw RuntimeException("Invalid value=" + value)
                }
            }
        }
    }

    override fun getProgressBarValue(value: Int): Int {
        // Bar grows with the score: 25 shows 30.
        return getLowToLowMappedValue(value);
    }

    /***
     * @param value : between 0 and 100
     * @return value between 0 and 100 to draw radarChart
     */

    override fun getRadarChartValue(value: Int): Int {
        // Inverted: 25 gives 70.
        return getLowToHighMappedValue(value)
    }
}
