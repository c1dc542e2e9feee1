/*
 * Inserts, deletes and watches rows of analysis_entry; an entry's batchId ties it to a batch,
 * which the batch cleanup query uses to find empty batches.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dratavo.code.database.tables.AnalysisEntryTable

@Dao
interface AnalysisEntryDao {
    /**
     * On a conflict the row is skipped and the call returns -1 instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(analysisEntryTable: AnalysisEntryTable): Long

    @Query("DELETE FROM analysis_entry where id = :id")
    fun delete(id: Long): Int

    @Transaction
    @Query("SELECT * FROM analysis_entry WHERE batchId=:batchId")
    fun getByBatchId(batchId: Long): LiveData<AnalysisEntryTable>
}
