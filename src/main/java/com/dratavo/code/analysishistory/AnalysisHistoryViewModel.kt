/*
 * Exposes the logged-in customer's analysis batches as LiveData by routing a DAO query, keyed by
 * SharedPref.loggedInCustomerCRMId, through a MediatorLiveData. It also forwards a delete of
 * cancelled, no-cloud batches to the DAO. If the database instance is null, both calls do nothing.
 */
package com.dratavo.code.analysishistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.utils.SharedPref

class AnalysisHistoryViewModel : ViewModel() {
    private val analysisBatchDataList = MediatorLiveData<List<AnalysisBatchData>>()
    fun fetchAnalysisHistory() {
        // Each call attaches the query's LiveData as a new source, so calling it again adds
        // another source feeding the same mediator.
        AppDatabase.getInstance()?.analysisBatchDao()?.getByCRMId(SharedPref.loggedInCustomerCRMId)?.let { list ->
            analysisBatchDataList.addSource(list) {
                analysisBatchDataList.value = it
            }
        }
    }

    /**
     * A read-only view of the mediator for observers.
     */
    val analysisHistoryData: LiveData<List<AnalysisBatchData>>
        get() = analysisBatchDataList

    fun deleteAllCancelledAndNoCloudBatchAnalyses() {
        AppDatabase.getInstance()?.analysisBatchDao()?.deleteAllCancelledAndNoCloudBatchAnalyses()
    }
}
