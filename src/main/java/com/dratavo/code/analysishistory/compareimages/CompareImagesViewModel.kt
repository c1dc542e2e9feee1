/*
 * Loads one analysis batch from the database on the caller's thread and keeps its computed entry
 * list for the screen to read.
 */
package com.dratavo.code.analysishistory.compareimages

import androidx.lifecycle.ViewModel

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisEntryTable

import timber.log.Timber

class CompareImagesViewModel() : ViewModel() {

    var computedAnalysisEntryList: List<AnalysisEntryTable> = emptyList()
    var analysisBatchData = AnalysisBatchData()

    fun fetchAnalysisData(batchId: Long) {
        Timber.d("batchId=$batchId")
        // The !! throws if the database instance or the batch is null, and compute() must run
        // before the entry list is read.
        analysisBatchData = AppDatabase.getInstance()?.analysisBatchDao()?.getByBatchId(batchId)!!
        analysisBatchData.compute()
        computedAnalysisEntryList = analysisBatchData.computedAnalysisEntryList
    }

}
