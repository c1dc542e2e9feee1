/*
 * Room row for one analysis result. Its stored type id maps to a diagnosis type, then to an
 * analysis type. With the adjusted score, that gives a skin health level, which yields the
 * progress bar and radar chart values. These getters have no backing fields, so they are
 * recomputed on every access.
 */
package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.SkinHealth

@Entity(tableName = "analysis_entry")
data class AnalysisEntryTable(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var batchId: Long = -1,
    var type: Int = -1,
    var score: Int = -1,
    var adjustedScore: Int = 0,
    var facialAngle: Int = 0,
    var originalImagePath: String = "",
    var analyzedImagePath: String = "",
    var maskFilePath: String = "",
    var cloudId: Int = -1
) {
    companion object {
        /**
         * Returns the analysis type id, which comes from type through diagnosisType rather than
         * from a stored column.
         */
        fun selector(analysisEntryTable: AnalysisEntryTable): Int {
            return analysisEntryTable.analysisType.id
        }
    }

    // Values derived from the stored diagnosis type id and the adjusted score
    val diagnosisType : DiagnosisType get() = DiagnosisType.fromId(type)
    val analysisType : AnalysisType get() = diagnosisType.analysisType
    /**
     * Uses adjustedScore, not score, so changing score alone leaves every derived value unchanged.
     */
    val skinHealth : SkinHealth get() = SkinHealth.fromTypeAndValue(analysisType, adjustedScore)
    val progressBarValue : Int get() = skinHealth.getProgressBarValue(adjustedScore)
    val radarChartValue: Int get() = skinHealth.getRadarChartValue(adjustedScore)

}
