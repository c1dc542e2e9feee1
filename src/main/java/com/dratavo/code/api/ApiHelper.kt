/*
 * A thin suspend wrapper around CloudService. Each method forwards its headers and body, or its
 * customer id, unchanged to one service call and returns the raw Retrofit Response. Three data
 * families each have add, update and save calls, plus two batch-id lookups. Nothing here checks
 * status codes or catches errors, so callers must check isSuccessful and handle thrown network
 * exceptions themselves.
 */
package com.dratavo.code.api

import com.dratavo.code.models.CMASkinAnalysisDataResponse
import com.dratavo.code.models.CNDPSkinAnalysisDataResponse
import com.dratavo.code.models.CloudService
import com.dratavo.code.models.FFABatchIdResponse
import com.dratavo.code.models.FFAPSkinAnalysisDataResponse

import retrofit2.Response

class ApiHelper(private val apiService: CloudService) {

    /**
     * Must be called from a coroutine. A non-2xx reply comes back as a Response, not an exception,
     * while connection failures and timeouts are thrown.
     */
    suspend fun addCNDPSkinAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<CNDPSkinAnalysisDataResponse> = apiService.addCNDPSkinAnalysisData(headers, body)

    suspend fun updateCNDPSkinAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<CNDPSkinAnalysisDataResponse> = apiService.updateCNDPSkinAnalysisData(headers, body)

    suspend fun saveCNDPSkinAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<CNDPSkinAnalysisDataResponse> = apiService.saveCNDPSkinAnalysisData(headers, body)

    suspend fun addCMASkinAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<CMASkinAnalysisDataResponse> = apiService.addCMASkinAnalysisData(headers, body)

    suspend fun updateCMASkinAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<CMASkinAnalysisDataResponse> = apiService.updateCMASkinAnalysisData(headers, body)

    suspend fun saveCMASkinAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<CMASkinAnalysisDataResponse> = apiService.saveCMASkinAnalysisData(headers, body)

    suspend fun addFFAAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<FFAPSkinAnalysisDataResponse> = apiService.addFFASkinAnalysisData(headers, body)

    suspend fun updateFFAAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<FFAPSkinAnalysisDataResponse> = apiService.updateFFASkinAnalysisData(headers, body)

    suspend fun saveFFAAnalysisDataHelper(headers: Map<String, Any>, body: Map<String, Any>): Response<FFAPSkinAnalysisDataResponse> = apiService.saveFFASkinAnalysisData(headers, body)

    /**
     * The two batch-id lookups share FFABatchIdResponse as their result type and differ only in
     * which service method they call.
     */
    suspend fun getBatchIdHelper(headers: Map<String, Any>, customerId: Int): Response<FFABatchIdResponse> = apiService.getBatchId(headers, customerId)

    suspend fun getBatchIdCMAHelper(headers: Map<String, Any>, customerId: Int): Response<FFABatchIdResponse> = apiService.getBatchIdCMA(headers, customerId)
}
