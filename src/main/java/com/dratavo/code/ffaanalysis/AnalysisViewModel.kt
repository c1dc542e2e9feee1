/*
 * Keeps the local record of an analysis session and asks the repository for batch ids.
 * createAnalysisBatch stores a new batch row and publishes it in SharedData.analysisBatch.
 * createAnalysisEntry reads that batch's id, so a batch must be created before entries are added.
 * The two getBatchId calls return LiveData that emits loading, then success or error.
 */
package com.dratavo.code.ffaanalysis

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dratavo.code.api.MainRepository
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FFABatchIdResponse
import com.dratavo.code.models.Resource
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref

import kotlinx.coroutines.Dispatchers

import retrofit2.Response

import timber.log.Timber

class AnalysisViewModel(private val mainRepository: MainRepository) : ViewModel() {

    fun createAnalysisBatch()
    {
        Timber.d("loggedInCustomerId=" + SharedPref.loggedInCustomerId)

        // The batch takes the logged-in customer's ids from SharedPref and the analysis group of
        // the current app mode.
        val table =
            AnalysisBatchTable(
                customerId = SharedPref.loggedInCustomerId,
                crmId= SharedPref.loggedInCustomerCRMId,
                analysisGroup = SharedData.appMode.analysisGroup.id,
            )


        // The id returned by the insert is written back into this object, so the batch stored in
        // SharedData carries its database id. If no database instance is returned, the id stays
        // null.
        table.id = AppDatabase.getInstance()?.analysisBatchDao()?.insert(table)
        SharedData.analysisBatch = table


        Timber.d(
            """
                    batchId=${SharedData.analysisBatch.id}
                    date=${SharedData.analysisBatch.date}
                    customerId=${SharedData.analysisBatch.customerId}
                """.trimIndent()
        )
    }

    fun updateAnalysisBatch(analysisBatchTable: AnalysisBatchTable)
    {
        AppDatabase.getInstance()?.analysisBatchDao()?.update(analysisBatchTable)!!
    }

    fun createAnalysisEntry(
        diagnosisType: DiagnosisType,
        score: Int,
        adjustedScore: Int,
        analyzedImagePath: String,
        cloudAnalysisId:Int,
    ) {
        // The entry is tied to the current batch through SharedData.analysisBatch.id, which throws
        // if no batch id has been set.
        AppDatabase.getInstance()?.analysisEntryDao()?.insert(
            AnalysisEntryTable(
                batchId = SharedData.analysisBatch.id!!,
                type = diagnosisType.id,
                score = score,
                adjustedScore = adjustedScore,
                originalImagePath = analyzedImagePath,
                cloudId = cloudAnalysisId
            )
        )!!
    }

    /**
     * Emits loading first, then either success with the repository result or error (also for an
     * answer whose error status carries no batch id). The repository call runs on the IO dispatcher.
     */
    fun getBatchId(headers: Map<String, Any>, customerId: Int) =
        liveData(Dispatchers.IO) {
            Timber.d("headers = $headers \n customerId = $customerId")
            emit(Resource.loading(data = null))
            try {
                // withBatchId throws when the body holds no batch. The catch below turns that into
                // an error whose message is the answer's status, or the HTTP code, such as 404,
                // when there is no body.
                emit(
                    Resource.success(
                        data = mainRepository.getBatchIdRepository(headers, customerId).withBatchId()
                    )
                )
            } catch (exception: Exception) {
                emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
            }
        }

    /**
     * Same flow as getBatchId, but it asks the repository's CMA variant for the batch id.
     */
    fun getBatchIdCMA(headers: Map<String, Any>, customerId: Int) =
        liveData(Dispatchers.IO) {
            Timber.d("headers = $headers \n customerId = $customerId")
            emit(Resource.loading(data = null))
            try {
                emit(
                    Resource.success(
                        data = mainRepository.getBatchIdCMARepository(headers, customerId).withBatchId()
                    )
                )
            } catch (exception: Exception) {
                emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
            }
        }

    /** An answer with an error status carries no batch id: it is an error. */
    private fun Response<FFABatchIdResponse>.withBatchId() =
        also { checkNotNull(body()?.body) { "${body()?.status ?: code()}" } }
}
