/*
 * Binds each app mode's numeric id to its AnalysisGroup. fromId throws on an unknown id, and every
 * mode other than FREE counts as professional.
 */
package com.dratavo.code.models

enum class AppMode(val id: Int, val analysisGroup: AnalysisGroup) {
    FREE(1, AnalysisGroup.FFA),
    WAYSKIN(2, AnalysisGroup.WAYSKIN),
    CMA(3, AnalysisGroup.CMA),
    CNDP(4, AnalysisGroup.CNDP);

    fun isFree() = this == FREE

    fun isWaySkin() = this == WAYSKIN

    fun isCma() = this == CMA

    fun isCndp() = this == CNDP

    val isProfessional get() = !isFree()

    companion object {
        fun fromId(id: Int): AppMode = values().find { it.id == id } ?: throw RuntimeException("Invalid id=$id")
    }
}
