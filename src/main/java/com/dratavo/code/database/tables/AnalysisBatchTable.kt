/*
 * Room entity for one analysis batch: id stays null until Room assigns it on insert, and cloudId
 * -1 marks a batch with no cloud id, which hasCloudId and the cancelled-batch cleanup query both
 * test.
 */
package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.LocalDateTime

@Entity(tableName = "analysis_batch")
data class AnalysisBatchTable(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var cloudId: Int = -1,
    var customerId: Long = 0,
    var crmId: Int = 0,
    var date: LocalDateTime = LocalDateTime.now(),
    var analysisGroup: Int = -1,
    var questionnaireScore: Int = 0,
    var frontImagePath: String = "",
    var leftImagePath: String = "",
    var rightImagePath: String = ""
) {
    fun hasCloudId(): Boolean {
        return cloudId != -1
    }
}
