/*
 * Lists the skin analysis kinds, each with a numeric id, a string resource for its label and the
 * ProductType it maps to. It also picks which kinds an analysis group runs on images. Ids are
 * matched by value, not by enum position.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class AnalysisType(val id: Int, val stringId: Int, val productType: ProductType) {

    /**
     * Fallback for unknown ids in fromId; its label resource is 0, so it has no display string.
     */
    NONE(0, 0, ProductType.HYDRATION),

    HYDRATION(1, R.string.hydration, ProductType.HYDRATION),

    SEBUM(2, R.string.sebum, ProductType.SEBUM),

    PORE(3, R.string.pores, ProductType.PORE),

    WRINKLE(4, R.string.wrinkles, ProductType.WRINKLE),

    DARK_CIRCLE(5, R.string.dark_circles, ProductType.DARK_CIRCLE),

    SPOT(6, R.string.spots, ProductType.SPOT),

    IMPURITY(7, R.string.impurities, ProductType.IMPURITY),

    SENSITIVITY(8, R.string.sensitivity, ProductType.SENSITIVITY),

    /**
     * The three sensitivity variants share the sensitivity label and product type, so only the id
     * tells them apart.
     */
    SENSITIVITY_SCAB(11, R.string.sensitivity, ProductType.SENSITIVITY),

    SENSITIVITY_REDNESS(9, R.string.sensitivity, ProductType.SENSITIVITY),

    SENSITIVITY_SCALING(10, R.string.sensitivity, ProductType.SENSITIVITY);

    companion object {
        /**
         * HYDRATION is in none of the lists, and an id that matches no group throws instead of
         * returning an empty list.
         */
        fun imageBasedSkinAnalysisList(analysisGroupId: Int): List<AnalysisType> {
            return when (analysisGroupId) {
                AnalysisGroup.FFA.id -> {
                    listOf(PORE, WRINKLE, DARK_CIRCLE, SPOT)
                }
                AnalysisGroup.CMA.id -> {
                    listOf(SEBUM, PORE, WRINKLE, DARK_CIRCLE, SPOT, IMPURITY)
                }
                AnalysisGroup.CNDP.id -> {
                    listOf(SEBUM, PORE, WRINKLE, DARK_CIRCLE, SPOT, SENSITIVITY)
                }
                AnalysisGroup.WAYSKIN.id -> {
                    listOf(SEBUM, PORE, WRINKLE, DARK_CIRCLE, SPOT, IMPURITY, SENSITIVITY)
                }
                else -> throw RuntimeException("Invalid analysisGroupId=$analysisGroupId")
            }
        }

        fun fromId(id: Int): AnalysisType = values().find { it.id == id } ?: NONE
    }

    fun isHydration() = listOf(HYDRATION).contains(this)

    fun isSebum() = listOf(SEBUM).contains(this)
}
