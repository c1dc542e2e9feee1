/*
 * Exposes one analysis batch from the local database as observable data and wraps nine remote add,
 * update and save calls for three analysis kinds as LiveData streams. fetchData re-points a single
 * MediatorLiveData at the DAO's LiveData for the requested batch, and observers read it through
 * data, which stays the same object across fetches. getAnalysisBatchData reads a batch directly
 * without touching that mediator. Each remote wrapper emits a loading state, then one success or
 * error state.
 */
package com.dratavo.code.analysisresult

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dratavo.code.api.MainRepository
import com.dratavo.code.database.AnalysisBatchDao
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.models.Resource

import kotlinx.coroutines.Dispatchers

import timber.log.Timber

class ResultViewModel(private val mainRepository: MainRepository) : ViewModel() {

    /**
     * Observers attach to this one instance through data, so they keep receiving values after
     * later fetchData calls swap its source.
     */
    private var analysisBatchData = MediatorLiveData<AnalysisBatchData>()
    /**
     * The source currently attached to the mediator, kept so the next fetch can remove it; null
     * until the first fetch finds a DAO and a LiveData.
     */
    private var batchSource: LiveData<AnalysisBatchData>? = null

    fun fetchData(batchId: Long) {
        Timber.d("batchId=$batchId")
        // getInstance() may return null; then nothing is observed and data keeps its last
        // value, or null if nothing was ever set.
        val analysisBatchDao: AnalysisBatchDao? = AppDatabase.getInstance()?.analysisBatchDao()
        // Runs only when both the DAO and its LiveData are non-null; otherwise the previous
        // batch's source stays attached and data keeps following it.
        analysisBatchDao?.getLiveByBatchId(batchId)?.let {
            // The previous batch's source is removed, so only the batch fetched last feeds this
            // LiveData.
            batchSource?.let { source -> analysisBatchData.removeSource(source) }
            batchSource = it
            // MediatorLiveData observes its sources only while it has active observers, so the
            // DAO's LiveData is watched only while data is being observed.
            analysisBatchData.addSource(it) { data ->
                analysisBatchData.value = data
            }
        }
    }

    /**
     * Exposed as plain LiveData so callers can read but not set the value.
     */
    val data: LiveData<AnalysisBatchData> get() {
        return analysisBatchData
    }

    /**
     * Returns null when the database instance is null. The DAO result is returned on the caller's
     * thread, with no LiveData or dispatcher involved.
     */
    fun getAnalysisBatchData(batchId: Long): AnalysisBatchData? {
        Timber.d("batchId=$batchId")
        val analysisBatchDao: AnalysisBatchDao? = AppDatabase.getInstance()?.analysisBatchDao()
        return analysisBatchDao?.getByBatchId(batchId)
    }

    /**
     * Each call builds a new LiveData whose block runs on the IO dispatcher once it gains an
     * active observer, so calling twice issues two requests.
     */
    fun addCNDPSkinAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.addCNDPSkinAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            // An exception with a null message still produces an error state, carrying the fixed
            // fallback text instead.
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

    /**
     * Follows the same loading, then success or error, flow as the add wrapper, calling the
     * repository's update method.
     */
    fun updateCNDPSkinAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) =
        liveData(
            Dispatchers.IO
        ) {
            emit(Resource.loading(data = null))
            try {
                val response = mainRepository.updateCNDPSkinAnalysisDataRepository(headers, body)
                emit(Resource.success(response))
            } catch (exception: Exception) {
                emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
            }
        }

    /**
     * Same flow, calling the repository's save method; the headers and body maps are passed
     * through unchanged.
     */
    fun saveCNDPSkinAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.saveCNDPSkinAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

    /**
     * Same flow for the CMA add call.
     */
    fun addCMASkinAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.addCMASkinAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

    /**
     * Same flow for the CMA update call.
     */
    fun updateCMASkinAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) =
        liveData(
            Dispatchers.IO
        ) {
            emit(Resource.loading(data = null))
            try {
                val response = mainRepository.updateCMASkinAnalysisDataRepository(headers, body)
                emit(Resource.success(response))
            } catch (exception: Exception) {
                emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
            }
        }

    /**
     * Same flow for the CMA save call.
     */
    fun saveCMASkinAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.saveCMASkinAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

    /**
     * Same flow for the FFA add call.
     */
    fun addFFAAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.addFFAAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

    /**
     * Same flow for the FFA update call.
     */
    fun updateFFAAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.updateFFAAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

    /**
     * Same flow for the FFA save call; as in every wrapper, the success state carries the
     * repository's response as it was returned.
     */
    fun saveFFAAnalysisData(headers: Map<String, Any>, body: Map<String, Any>) = liveData(
        Dispatchers.IO
    ) {
        emit(Resource.loading(data = null))
        try {
            val response = mainRepository.saveFFAAnalysisDataRepository(headers, body)
            emit(Resource.success(response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error Occurred!"))
        }
    }

}
