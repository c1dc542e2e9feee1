/*
 * Room access to analysis_batch rows: writes whole rows, deletes by id or customer, and reads
 * batches with related data once or as LiveData that re-emits when the tables change.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable

@Dao
interface AnalysisBatchDao {
    /**
     * Returns the row id Room generated for the new batch.
     */
    @Insert
    fun insert(analysisBatchTable: AnalysisBatchTable): Long

    @Update
    fun update(analysisBatchTable: AnalysisBatchTable)

    @Query("DELETE FROM analysis_batch where id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM analysis_batch where customerId = :customerId")
    fun deleteByCustomerId(customerId: Long)

    @Transaction
    @Query("SELECT * FROM analysis_batch where crmId = :crmId order by date desc")
    fun getByCRMId(crmId: Int): LiveData<List<AnalysisBatchData>>

    @Transaction
    @Query("SELECT * FROM analysis_batch where customerId = :customerId order by date asc")
    fun getByCustomerId(customerId: Long): LiveData<List<AnalysisBatchData>>

    @Transaction
    @Query("SELECT * FROM analysis_batch where id = :batchId")
    fun getByBatchId(batchId: Long): AnalysisBatchData

    // A batch without any entry counts as cancelled
    @Query("DELETE FROM analysis_batch where cloudId = -1 AND id NOT IN (SELECT batchId FROM analysis_entry)")
    fun deleteAllCancelledAndNoCloudBatchAnalyses()

    @Transaction
    @Query("SELECT * FROM analysis_batch where id = :batchId")
    fun getLiveByBatchId(batchId: Long): LiveData<AnalysisBatchData>

    /**
     * Same as update: writes every column of the matching row by primary key, not only the cloud
     * id.
     */
    @Update
    fun updateCloudBatchId(analysisBatchTable: AnalysisBatchTable)
}
