/*
 * Wraps one stored analysis batch with its analysis entries, which Room loads through the batchId
 * relation, and turns those raw entries into per-category results and an overall score. After Room
 * fills analysisEntryList, compute() must be called. It picks the entries for the batch's group
 * into the @Ignore fields and merges some of them. It then derives overallScore and the two
 * computed lists from those fields. Until then the fields hold placeholder entries that carry only
 * a type id, overallScore is 0 and the computed lists are empty; getAnalysisEntryList and
 * isAnalysisComplete read analysisEntryList directly, so they do not depend on compute().
 */
package com.dratavo.code.database.relations

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType

import timber.log.Timber

class AnalysisBatchData {
    // @formatter:off
    @Ignore
    var overallScore: Int = 0
        private set

    @Embedded
    var analysisBatch: AnalysisBatchTable = AnalysisBatchTable()

    /**
     * Holds every entry whose batchId equals the embedded batch's id, and may hold several entries
     * of one type, of which the lookups below use the last.
     */
    @Relation(parentColumn = "id", entityColumn = "batchId")
    var analysisEntryList: List<AnalysisEntryTable> = listOf()

    /**
     * Set by compute() to the group's category entries, ordered by AnalysisEntryTable.selector.
     */
    @Ignore
    var computedAnalysisEntryList: List<AnalysisEntryTable> = listOf()
        private set

    /**
     * The same entries as computedAnalysisEntryList, in the same order, minus those whose analysis
     * type reports isHydration().
     */
    @Ignore
    var computedNoHydrationAnalysisEntryList: List<AnalysisEntryTable> = listOf()
        private set

    /**
     * Re-derived from the stored group id on each read, so changing analysisBatch changes which
     * branch every method below takes.
     */
    val analysisGroup: AnalysisGroup
        get() = AnalysisGroup.fromId(analysisBatch.analysisGroup)

    /**
     * Per-category results written by compute(). For CMA, hydration becomes the T/U average while
     * hydrationT keeps the T-zone entry alone, even though both start on the same type id. A group
     * whose branch in compute() doesn't set a field leaves its placeholder untouched.
     */
    @Ignore
    var hydration = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_T.id)
        private set
    @Ignore
    var hydrationT = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_T.id)
        private set
    @Ignore
    var hydrationU = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_U.id)
        private set
    @Ignore
    var sebum = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_T.id)
        private set
    @Ignore
    var sebumT = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_T.id)
        private set
    @Ignore
    var sebumU = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_U.id)
        private set
    /**
     * In the CMA group pore and wrinkle end up holding merged FFA/CMA scores, while poreFFA and
     * wrinkleFFA keep the plain FFA entries.
     */
    @Ignore
    var pore = AnalysisEntryTable(type = DiagnosisType.FFA_PORE.id)
        private set
    @Ignore
    var wrinkle = AnalysisEntryTable(type = DiagnosisType.FFA_WRINKLE.id)
        private set
    @Ignore
    var poreFFA = AnalysisEntryTable(type = DiagnosisType.FFA_PORE.id)
        private set
    @Ignore
    var wrinkleFFA = AnalysisEntryTable(type = DiagnosisType.FFA_WRINKLE.id)
        private set
    @Ignore
    var darkCircleFFA = AnalysisEntryTable(type = DiagnosisType.FFA_DARK_CIRCLE.id)
        private set
    @Ignore
    var spotFFA = AnalysisEntryTable(type = DiagnosisType.FFA_SPOT.id)
        private set
    @Ignore
    var poreCNDP = AnalysisEntryTable(type = DiagnosisType.CNDP_PORE_T.id)
        private set
    @Ignore
    var wrinkleCNDP = AnalysisEntryTable(type = DiagnosisType.CNDP_WRINKLE_LEFT_VSL.id)
        private set
    @Ignore
    var spotCNDP = AnalysisEntryTable(type = DiagnosisType.CNDP_SPOT_T.id)
        private set
    @Ignore
    var darkCircle = AnalysisEntryTable(type = DiagnosisType.FFA_DARK_CIRCLE.id)
        private set
    @Ignore
    var spot = AnalysisEntryTable(type = DiagnosisType.FFA_SPOT.id)
        private set
    @Ignore
    var poreCMA = AnalysisEntryTable(type = DiagnosisType.CMA_PORE_T.id)
        private set
    @Ignore
    var wrinkleCMA = AnalysisEntryTable(type = DiagnosisType.CMA_WRINKLE_LEFT_VSL.id)
        private set
    @Ignore
    var impurity = AnalysisEntryTable(type = DiagnosisType.CMA_IMPURITY_T.id)
        private set
    /**
     * Starts on the T-zone redness type, but the CNDP branch replaces it with the U-zone redness
     * entry, which the CNDP overall score reads.
     */
    @Ignore
    var sensitivity = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_REDNESS_T.id)
        private set
    @Ignore
    var sensitivityScab = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_SCAB_T.id)
        private set
    @Ignore
    var sensitivityRedness = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_REDNESS_T.id)
        private set
    @Ignore
    var sensitivityScaling = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_SCALING_T.id)
        private set


    /**
     * True when every diagnosis type in the group's list has at least one entry; an empty
     * diagnosis list also gives true.
     */
    val isAnalysisComplete: Boolean
        get() {
            return analysisGroup.diagnosisList.all { hasDiagnosisData(it) }
        }

    /**
     * A one-element list holding only the batch's front image path.
     */
    val facialImagePaths: List<String>
        get() = listOf(analysisBatch.frontImagePath)

    /**
     * Returns the entries behind one category for this batch's group, looked up by type, so a type
     * with no entry comes back as a placeholder rather than being dropped. A type a group does not
     * list throws RuntimeException, including HYDRATION under FFA, while WAYSKIN returns an empty
     * list for any type.
     */
    fun getAnalysisEntryList(analysisType: AnalysisType): List<AnalysisEntryTable> {
        Timber.d("analysisType=$analysisType, analysisGroup=$analysisGroup")

        return when (analysisGroup) {
            AnalysisGroup.FFA -> when (analysisType) {
                AnalysisType.PORE -> listOf(getDiagnosisData(DiagnosisType.FFA_PORE))
                AnalysisType.WRINKLE -> listOf(getDiagnosisData(DiagnosisType.FFA_WRINKLE))
                AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE))
                AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT))
                else -> throw RuntimeException("Invalid analysisType=$analysisType")
            }

            AnalysisGroup.WAYSKIN -> listOf()

            // For pore and wrinkle, CMA returns the raw FFA entry alongside the CMA ones, not the
            // merged score that compute() stores.
            AnalysisGroup.CMA -> when (analysisType) {
                AnalysisType.PORE -> listOf(
                    getDiagnosisData(DiagnosisType.FFA_PORE),
                    getDiagnosisData(DiagnosisType.CMA_PORE_T),
                    getDiagnosisData(DiagnosisType.CMA_PORE_U),
                )

                AnalysisType.WRINKLE -> listOf(
                    getDiagnosisData(DiagnosisType.FFA_WRINKLE),
                    getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL),
                    getDiagnosisData(DiagnosisType.CMA_WRINKLE_RIGHT_VSL),
                )

                AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE))
                AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT))
                // HYDRATION is accepted for CMA and CNDP but yields no entries here.
                AnalysisType.HYDRATION -> listOf()
                AnalysisType.SEBUM -> listOf(
                    getDiagnosisData(DiagnosisType.CMA_SEBUM_T),
                    getDiagnosisData(DiagnosisType.CMA_SEBUM_U),
                )

                AnalysisType.IMPURITY -> listOf(
                    getDiagnosisData(DiagnosisType.CMA_IMPURITY_T),
                    getDiagnosisData(DiagnosisType.CMA_IMPURITY_U),
                )

                else -> throw RuntimeException("Invalid analysisType=$analysisType")
            }

            AnalysisGroup.CNDP -> when (analysisType) {
                AnalysisType.PORE -> listOf(getDiagnosisData(DiagnosisType.CNDP_PORE_U))
                AnalysisType.WRINKLE -> listOf(getDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL))
                // CNDP reads the FFA dark-circle entry, as it has no dark-circle type of its own
                // in this mapping.
                AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE))
                AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.CNDP_SPOT_U))
                AnalysisType.HYDRATION -> listOf()
                AnalysisType.SEBUM -> listOf(getDiagnosisData(DiagnosisType.CNDP_SEBUM_U))
                AnalysisType.IMPURITY -> listOf(getDiagnosisData(DiagnosisType.CNDP_IMPURITY_U))
                AnalysisType.SENSITIVITY -> listOf(getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U))
                else -> throw RuntimeException("Invalid analysisType=$analysisType")
            }
        }
    }

    private fun hasDiagnosisData(diagnosisType: DiagnosisType): Boolean {
        return analysisEntryList.any { it.type == diagnosisType.id }
    }

    /**
     * Takes the last matching entry, so with duplicates the latest in list order wins. With none,
     * it returns a new entry carrying only the type id, so callers always get an entry to read.
     */
    private fun getDiagnosisData(diagnosisType: DiagnosisType): AnalysisEntryTable {
        return analysisEntryList.lastOrNull { it.type == diagnosisType.id }
            ?: AnalysisEntryTable(type = diagnosisType.id)
    }

    /**
     * Must run after analysisEntryList is loaded, and again whenever it changes, because nothing
     * else refreshes the derived fields.
     */
    fun compute() {
        // Only logs each loaded entry's type and adjusted score.
        Timber.d("List of completed diagnosis:").apply {
            for (entry in analysisEntryList) {
                Timber.d("diagnosisType=${entry.diagnosisType} adjustedScore=${entry.adjustedScore}")
            }
        }

        when (analysisGroup) {
            // assignFFAData runs first so assignCmaData can overwrite pore, wrinkle, darkCircle
            // and spot with CMA values while the FFA-named fields keep the plain FFA entries.
            // Swapping the two calls would put FFA scores back into pore and wrinkle.
            AnalysisGroup.CMA -> {
                assignFFAData()
                assignCmaData()
            }

            AnalysisGroup.FFA -> {
                assignFFAData()
            }

            AnalysisGroup.CNDP -> {
                assignCndpData()
            }

            else -> {

            }
        }

        // Both steps read the fields set above, so they must follow the group's assignment step.
        computeOverallScore()
        setComputedAnalysisEntryList()
    }

    /**
     * Fills both the general fields and the FFA-named fields from the same four FFA entries.
     */
    private fun assignFFAData() {
        pore = getDiagnosisData(DiagnosisType.FFA_PORE)
        wrinkle = getDiagnosisData(DiagnosisType.FFA_WRINKLE)
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spot = getDiagnosisData(DiagnosisType.FFA_SPOT)

        poreFFA = getDiagnosisData(DiagnosisType.FFA_PORE)
        wrinkleFFA = getDiagnosisData(DiagnosisType.FFA_WRINKLE)
        darkCircleFFA = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spotFFA = getDiagnosisData(DiagnosisType.FFA_SPOT)
    }

    private fun assignCmaData() {
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spot = getDiagnosisData(DiagnosisType.FFA_SPOT)

        // Pore combines the FFA score with the mean of the T- and U-zone CMA scores. Wrinkle
        // merges FFA with the left VSL entry only; the right VSL entry takes no part.
        pore = mergeFfaWithPairedDiagnosisData(
            DiagnosisType.FFA_PORE, DiagnosisType.CMA_PORE_T, DiagnosisType.CMA_PORE_U)

        wrinkle = mergeFfaWithDiagnosisData(
            DiagnosisType.FFA_WRINKLE, DiagnosisType.CMA_WRINKLE_LEFT_VSL)

        poreCMA = mergePairedDiagnosisData(
            DiagnosisType.CMA_PORE_T, DiagnosisType.CMA_PORE_U)
        wrinkleCMA = getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL)

        // hydration, sebum and impurity average their T and U entries and keep the T entry's other
        // fields. Of these, only hydration and impurity feed overallScore.
        hydration = mergePairedDiagnosisData(
            DiagnosisType.CMA_HYDRATION_T, DiagnosisType.CMA_HYDRATION_U)
        hydrationT = getDiagnosisData(DiagnosisType.CMA_HYDRATION_T)
        hydrationU = getDiagnosisData(DiagnosisType.CMA_HYDRATION_U)

        sebum = mergePairedDiagnosisData(
            DiagnosisType.CMA_SEBUM_T, DiagnosisType.CMA_SEBUM_U)
        sebumT = getDiagnosisData(DiagnosisType.CMA_SEBUM_T)
        sebumU = getDiagnosisData(DiagnosisType.CMA_SEBUM_U)

        impurity = mergePairedDiagnosisData(
            DiagnosisType.CMA_IMPURITY_T, DiagnosisType.CMA_IMPURITY_U)
    }

    /**
     * CNDP takes single entries without merging, and the general hydration, sebum, impurity and
     * sensitivity fields use the U-zone entry.
     */
    private fun assignCndpData() {
        poreCNDP = getDiagnosisData(DiagnosisType.CNDP_PORE_U)
        wrinkleCNDP = getDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL)
        spotCNDP = getDiagnosisData(DiagnosisType.CNDP_SPOT_U)

        hydration = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_U)
        hydrationT = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_T)
        hydrationU = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_U)

        sebum = getDiagnosisData(DiagnosisType.CNDP_SEBUM_U)
        sebumT = getDiagnosisData(DiagnosisType.CNDP_SEBUM_T)
        sebumU = getDiagnosisData(DiagnosisType.CNDP_SEBUM_U)

        impurity = getDiagnosisData(DiagnosisType.CNDP_IMPURITY_U)

        sensitivity = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
        sensitivityScab = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_SCAB_U)
        sensitivityRedness = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
        sensitivityScaling = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_SCALING_U)
    }

    // Merge FFA score by ratio 0.4 and 0.6 for CMA data with one content
    private fun mergeFfaWithDiagnosisData(
        ffaDiagnosisType: DiagnosisType,
        diagnosisType: DiagnosisType): AnalysisEntryTable {

        // Example: an FFA score of 50 and a CMA score of 70 give 50*0.4 + 70*0.6 = 62.0, which
        // toInt() truncates to 62. The result keeps the second type's id and other fields through
        // copy().
        return getDiagnosisData(diagnosisType).copy().apply {
            adjustedScore = (getDiagnosisData(ffaDiagnosisType).adjustedScore * 0.4 +
                    getDiagnosisData(diagnosisType).adjustedScore * 0.6).toInt()
        }
    }

    // Merge FFA score by ratio 0.4 and 0.6 for CMA data with two contents
    private fun mergeFfaWithPairedDiagnosisData(
        ffaDiagnosisType: DiagnosisType,
        diagnosisType1: DiagnosisType,
        diagnosisType2: DiagnosisType): AnalysisEntryTable {

        // The pair is averaged with integer division before weighting. Example: FFA 50, T 61 and U
        // 70 give (61+70)/2 = 65, then 20.0 + 39.0 = 59. The result carries the T entry's id.
        return getDiagnosisData(diagnosisType1).copy().apply {
            adjustedScore = (getDiagnosisData(ffaDiagnosisType).adjustedScore * 0.4 +
                    ((getDiagnosisData(diagnosisType1).adjustedScore +
                            getDiagnosisData(diagnosisType2).adjustedScore) / 2) * 0.6).toInt()
        }
    }

    // Merge paired score by averaging (/ 2)
    private fun mergePairedDiagnosisData(
        diagnosisType1: DiagnosisType,
        diagnosisType2: DiagnosisType): AnalysisEntryTable {

        // Integer division truncates, so 61 and 70 average to 65, not 65.5.
        return getDiagnosisData(diagnosisType1).copy().apply {
            adjustedScore = ((getDiagnosisData(diagnosisType1).adjustedScore +
                    getDiagnosisData(diagnosisType2).adjustedScore) / 2)
        }
    }

    // Merge triple score by averaging (/ 3)
    private fun mergeTripleDiagnosisData(
        diagnosisType1: DiagnosisType,
        diagnosisType2: DiagnosisType,
        diagnosisType3: DiagnosisType): AnalysisEntryTable {

        return getDiagnosisData(diagnosisType1).copy().apply {
            adjustedScore = ((getDiagnosisData(diagnosisType1).adjustedScore +
                    getDiagnosisData(diagnosisType2).adjustedScore +
                    getDiagnosisData(diagnosisType3).adjustedScore) / 3)
        }
    }

    // Merge quadruple score by averaging (/ 4)
    private fun mergeQuadrupleDiagnosisData(
        diagnosisType1: DiagnosisType,
        diagnosisType2: DiagnosisType,
        diagnosisType3: DiagnosisType,
        diagnosisType4: DiagnosisType): AnalysisEntryTable {

        return getDiagnosisData(diagnosisType1).copy().apply {
            adjustedScore = ((getDiagnosisData(diagnosisType1).adjustedScore +
                    getDiagnosisData(diagnosisType2).adjustedScore +
                    getDiagnosisData(diagnosisType3).adjustedScore +
                    getDiagnosisData(diagnosisType4).adjustedScore) / 4)
        }
    }

    private fun computeOverallScore() {
        // Returns without touching overallScore when no entries were loaded, so an empty batch
        // keeps its earlier value.
        if (analysisEntryList.isEmpty()) return

        // Each group averages its own categories with integer division. CMA reads the merged pore
        // and wrinkle values; CNDP reads the CNDP-specific fields plus the U-zone hydration,
        // impurity and sensitivity.
        val average = when (analysisGroup) {
            AnalysisGroup.FFA -> ((pore.adjustedScore + wrinkle.adjustedScore +
                    darkCircle.adjustedScore + spot.adjustedScore) / 4)

            AnalysisGroup.WAYSKIN -> ((pore.adjustedScore + wrinkle.adjustedScore +
                    darkCircle.adjustedScore + spot.adjustedScore + hydration.adjustedScore) / 5)

            AnalysisGroup.CMA -> ((pore.adjustedScore + wrinkle.adjustedScore +
                    darkCircle.adjustedScore + spot.adjustedScore +
                    hydration.adjustedScore + impurity.adjustedScore) / 6)

            AnalysisGroup.CNDP -> ((poreCNDP.adjustedScore + wrinkleCNDP.adjustedScore +
                    spotCNDP.adjustedScore +
                    hydration.adjustedScore + impurity.adjustedScore +
                    sensitivity.adjustedScore) / 6)

            else -> 0
        }

        // Adjusted scores count against the result, so a higher average lowers the score. Example
        // for FFA: 20, 30, 40 and 50 average to 35, giving 65.
        val analysisScore = 100 - average
        // Weights the analysis at 80% and the questionnaire at 20%, truncating toward zero.
        // Example: 65 with questionnaireScore 80 gives 52.0 + 16.0 = 68.
        overallScore = ((analysisScore * 0.8) + (analysisBatch.questionnaireScore * 0.2)).toInt()

        Timber.d("average=$average")
        Timber.d("analysisScore=$analysisScore")
        Timber.d("questionnaireScore=${analysisBatch.questionnaireScore}")
        Timber.d("overallScore=$overallScore")
    }

    private fun setComputedAnalysisEntryList() {
        Timber.d("analysisGroup=$analysisGroup")

        // Lists the same fields that computeOverallScore averaged, so the list and the score
        // describe the same entries.
        computedAnalysisEntryList = when (analysisGroup) {
            AnalysisGroup.FFA -> listOf(pore, wrinkle, darkCircle, spot)

            AnalysisGroup.WAYSKIN -> listOf(pore, wrinkle, darkCircle, spot, hydration)

            AnalysisGroup.CMA -> listOf(pore, wrinkle, darkCircle, spot,
                hydration, impurity)

            AnalysisGroup.CNDP -> listOf(poreCNDP, wrinkleCNDP, spotCNDP,
                hydration, impurity, sensitivity)
        }.sortedBy { AnalysisEntryTable.selector(it) }.apply {
            for (entry in this) {
                Timber.d("diagnosisType=${entry.diagnosisType}, analysisType=${entry.analysisType}, adjustedScore=${entry.adjustedScore}")
            }
        }

        // Filters the already sorted list, so it keeps that order and must be set after
        // computedAnalysisEntryList.
        computedNoHydrationAnalysisEntryList =
            computedAnalysisEntryList.filter { !it.diagnosisType.analysisType.isHydration() }
    }

    // @formatter:on
}
