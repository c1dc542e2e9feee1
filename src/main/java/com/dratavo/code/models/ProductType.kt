/*
 * Lists the product types, each with a numeric id and a string resource. The companion object
 * looks up a type by id and gives the ordered type list for each analysis group.
 */
package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Product type.
 */
enum class ProductType(val id: Int, val stringId: Int) {
  HYDRATION(1, R.string.hydration),
  SEBUM(2, R.string.sebum),
  PORE(3, R.string.pores),
  WRINKLE(4, R.string.wrinkles),
  DARK_CIRCLE(5, R.string.dark_circles),
  SPOT(6, R.string.spots),
  IMPURITY(7, R.string.impurities),
  SENSITIVITY(8, R.string.sensitivity);

  companion object {

    /**
     * A linear scan over all values; an id outside 1..8 throws instead of returning null.
     */
    fun fromId(id: Int): ProductType {
      return ProductType.values()
          .firstOrNull { it.id == id } ?: throw RuntimeException("Invalid id=$id")
    }

    /**
     * The when has no else branch, so every AnalysisGroup value must appear here; the order of
     * each list is kept for callers.
     */
    fun getByAnalysisGroup(analysisGroup: AnalysisGroup): List<ProductType> {
      return when (analysisGroup) {
        AnalysisGroup.FFA -> arrayListOf(PORE, WRINKLE, DARK_CIRCLE, SPOT)
        // WAYSKIN shows no product types.
        AnalysisGroup.WAYSKIN -> emptyList()
        AnalysisGroup.CMA -> arrayListOf(HYDRATION, DARK_CIRCLE, SPOT, PORE, WRINKLE, IMPURITY)
        AnalysisGroup.CNDP -> arrayListOf(
            HYDRATION,
            SPOT,
            DARK_CIRCLE,
            PORE,
            WRINKLE,
            IMPURITY,
            SENSITIVITY
        )
      }
    }
  }
}
