/*
 * Describes a skin-analysis result level for display: each level supplies resource ids for its
 * colour, label text and circle stroke, plus a care-needed flag, and turns a raw 0 to 100 score
 * into a progress bar value and a radar chart value. The companion factory picks the implementing
 * type from the AnalysisType, and that type's fromInt picks the level from the score. The default
 * mapping methods share one layout: five input bands (0-20, 21-30, 31-50, 51-80, 81-100), each
 * split into five sub-ranges with a fixed output. Implementations choose a mapping by delegating
 * to one of them, and every mapping throws for a score below 0 or above 100.
 */
package com.dratavo.code.models

interface SkinHealth {
    val colorId: Int
    val stringId: Int
    val isCareNeeded: Boolean
    val circleStrokeId: Int
    /**
     * Implementations decide which default mapping below turns the 0 to 100 score into the bar
     * value; SkinHealthForHydration uses getLowToLowMappedValue.
     */
    fun getProgressBarValue(value: Int) : Int
    /**
     * Chart counterpart of getProgressBarValue; SkinHealthForHydration delegates it to
     * getLowToHighMappedValue, so its chart value falls as the score rises.
     */
    fun getRadarChartValue(value: Int) : Int

    companion object {
        /***
         * @param analysisType : One of AnalysisType
         * @param analysisValue : value for that analysisType 0 - 100.
         */
        fun fromTypeAndValue(analysisType : AnalysisType, analysisValue: Int): SkinHealth
        {
            // Local helper so the many analysis types that share SkinHealthStartsExcellent read
            // the captured analysisValue in one place.
            fun startsExcellent() : SkinHealthStartsExcellent {
                return SkinHealthStartsExcellent.fromInt(analysisValue)
            }

            // The when is used as an expression with no else, so it must cover every AnalysisType
            // constant and a new constant will not compile until it is routed here. The score
            // itself is not checked here, so out-of-range handling comes from the chosen fromInt.
            return when (analysisType) {
                AnalysisType.HYDRATION -> SkinHealthForHydration.fromInt(analysisValue)
                AnalysisType.SEBUM -> SkinHealthForSebum.fromInt(analysisValue)
                AnalysisType.PORE -> startsExcellent()
                AnalysisType.WRINKLE -> startsExcellent()
                AnalysisType.DARK_CIRCLE -> startsExcellent()
                AnalysisType.SPOT -> startsExcellent()
                AnalysisType.IMPURITY -> startsExcellent()
                AnalysisType.SENSITIVITY_SCAB -> startsExcellent()
                AnalysisType.SENSITIVITY_REDNESS -> startsExcellent()
                AnalysisType.SENSITIVITY_SCALING -> startsExcellent()
                AnalysisType.SENSITIVITY -> startsExcellent()
                // NONE has no level, so asking for it throws rather than falling back to a
                // default.
                AnalysisType.NONE -> {
                    throw RuntimeException("Invalid value=" + analysisType)
                }
            }
        }
    }

    /**
     * Scores far from the middle give high values, and the 31-50 band gives the lowest. That band
     * forms a V with 0 at 38-42, rising to 40 at both ends, while 0-30 maps from 99 down to 61 and
     * 51-100 climbs from 61 back to 99. Example: 40 gives 0, and both 10 and 90 give 90.
     */
    fun getMidToLowMappedValue(value: Int) : Int {
        // The outer branch picks the band and the inner branch the sub-range, and the sub-ranges
        // cover each band without gaps; e.g. 25 lands in 21..30, then 25..26, and returns 70.
        return when (value) {
            in 0..20 ->
                when (value) {
                    in 0..3 -> 99
                    in 4..7 -> 95
                    in 8..12 -> 90
                    in 13..17 -> 85
                    in 18..20 -> 81
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 21..30 ->
                when (value) {
                    in 21..22 -> 79
                    in 23..24 -> 75
                    in 25..26 -> 70
                    in 27..28 -> 65
                    in 29..30 -> 61
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 31..50 ->
                when (value) {
                    in 31..33 -> 40
                    in 34..37 -> 20
                    in 38..42 -> 0
                    in 43..47 -> 20
                    in 48..50 -> 40
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 51..80 ->
                when (value) {
                    in 51..56 -> 61
                    in 57..62 -> 65
                    in 63..68 -> 70
                    in 69..74 -> 75
                    in 75..80 -> 79
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 81..100 ->
                when (value) {
                    in 81..83 -> 81
                    in 84..87 -> 85
                    in 88..92 -> 90
                    in 93..97 -> 95
                    in 98..100 -> 99
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            else -> throw RuntimeException("Invalid value=" + value)
        }
    }

    /**
     * Rises with the score and squeezes each input band into a 19-point output band, whatever the
     * band's width: 0-20 into 1-19, 21-30 into 21-39, 31-50 into 41-59, 51-80 into 61-79 and
     * 81-100 into 81-99. Example: 35 falls in 34..37 and gives 45, while 60 gives 65.
     */
    fun getLowToLowMappedValue(value: Int) : Int {
        return when (value) {
            in 0..20 ->
                when (value) {
                    in 0..3 -> 1
                    in 4..7 -> 5
                    in 8..12 -> 10
                    in 13..17 -> 15
                    in 18..20 -> 19
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 21..30 ->
                when (value) {
                    in 21..22 -> 21
                    in 23..24 -> 25
                    in 25..26 -> 30
                    in 27..28 -> 35
                    in 29..30 -> 39
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 31..50 ->
                when (value) {
                    in 31..33 -> 41
                    in 34..37 -> 45
                    in 38..42 -> 50
                    in 43..47 -> 55
                    in 48..50 -> 59
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 51..80 ->
                when (value) {
                    in 51..56 -> 61
                    in 57..62 -> 65
                    in 63..68 -> 70
                    in 69..74 -> 75
                    in 75..80 -> 79
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 81..100 ->
                when (value) {
                    in 81..83 -> 81
                    in 84..87 -> 85
                    in 88..92 -> 90
                    in 93..97 -> 95
                    in 98..100 -> 99
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            else -> throw RuntimeException("Invalid value=" + value)
        }
    }

    /**
     * Rises with the score like getLowToLowMappedValue, but with uneven output spacing: 0-20 gives
     * 1-10, 21-30 gives 17-27, 31-50 only 46-50, 51-80 gives 65-77 and 81-100 gives 85-99.
     * Example: 25 gives 23 here, against 30 from getLowToLowMappedValue.
     */
    fun getLowToLowMappedRadarValue(value: Int) : Int {
        return when (value) {
            in 0..20 ->
                when (value) {
                    in 0..3 -> 1
                    in 4..7 -> 4
                    in 8..12 -> 6
                    in 13..17 -> 8
                    in 18..20 -> 10
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 21..30 ->
                when (value) {
                    in 21..22 -> 17
                    in 23..24 -> 20
                    in 25..26 -> 23
                    in 27..28 -> 25
                    in 29..30 -> 27
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 31..50 ->
                when (value) {
                    in 31..33 -> 46
                    in 34..37 -> 47
                    in 38..42 -> 48
                    in 43..47 -> 49
                    in 48..50 -> 50
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 51..80 ->
                when (value) {
                    in 51..56 -> 65
                    in 57..62 -> 67
                    in 63..68 -> 69
                    in 69..74 -> 72
                    in 75..80 -> 77
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 81..100 ->
                when (value) {
                    in 81..83 -> 85
                    in 84..87 -> 88
                    in 88..92 -> 90
                    in 93..97 -> 95
                    in 98..100 -> 99
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            else -> throw RuntimeException("Invalid value=" + value)
        }
    }

    /**
     * Mirror of getLowToLowMappedValue: each result equals 100 minus that method's result for the
     * same score, so the value falls as the score rises. Example: 35 gives 100 - 45 = 55, and 0
     * gives 100 - 1 = 99.
     */
    fun getLowToHighMappedValue(value: Int) : Int {
        return when (value) {
            in 0..20 ->
                when (value) {
                    in 0..3 -> 99
                    in 4..7 -> 95
                    in 8..12 -> 90
                    in 13..17 -> 85
                    in 18..20 -> 81
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 21..30 ->
                when (value) {
                    in 21..22 -> 79
                    in 23..24 -> 75
                    in 25..26 -> 70
                    in 27..28 -> 65
                    in 29..30 -> 61
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 31..50 ->
                when (value) {
                    in 31..33 -> 59
                    in 34..37 -> 55
                    in 38..42 -> 50
                    in 43..47 -> 45
                    in 48..50 -> 41
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 51..80 ->
                when (value) {
                    in 51..56 -> 39
                    in 57..62 -> 35
                    in 63..68 -> 30
                    in 69..74 -> 25
                    in 75..80 -> 21
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            in 81..100 ->
                when (value) {
                    in 81..83 -> 19
                    in 84..87 -> 15
                    in 88..92 -> 10
                    in 93..97 -> 5
                    in 98..100 -> 1
                    else -> {
                        throw RuntimeException("Invalid value=" + value)
                    }
                }
            else -> throw RuntimeException("Invalid value=" + value)
        }
    }
}
