/*
 * Declares the Retrofit calls to the analysis cloud. A caller fetches a batch id for a customer,
 * then adds, saves or updates analysis data for its group, and can also request an auth token.
 * Every data call takes header and body maps built by the caller, so field names and auth headers
 * are the caller's job. The suspend methods must run inside a coroutine and return the raw
 * Response, leaving status-code checks to the caller. getToken alone is not suspend and returns a
 * Call that must be executed or enqueued.
 */
package com.dratavo.code.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface CloudService {

    //================================== FFA Analysis ==================================//

    @GET("/analysis/requestBatchId")
    suspend fun getBatchId(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Query("customer_id") customerId: Int): Response<FFABatchIdResponse>

    /**
     * Paths without a leading slash are appended to the base URL's path, whereas the leading-slash
     * paths resolve from the host root.
     */
    @POST("analysis/addFFAAnalysisData")
    suspend fun addFFASkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<FFAPSkinAnalysisDataResponse>

    @POST("analysis/saveFFAAnalysisData")
    suspend fun saveFFASkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<FFAPSkinAnalysisDataResponse>

    @POST("analysis/updateFFAAnalysisData")
    suspend fun updateFFASkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<FFAPSkinAnalysisDataResponse>

    //================================== CMA Analysis ==================================//

    @GET("http://v2-analysis.vendor.example:3770/analysis/requestBatchId")
    suspend fun getBatchIdCMA(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Query("customer_id") customerId: Int): Response<FFABatchIdResponse>

    /**
     * A full URL in the annotation overrides the Retrofit base URL, so these CMA calls reach their
     * own port whatever base the client was built with. The CMA batch id call reuses
     * FFABatchIdResponse.
     */
    @POST("http://v2-analysis.vendor.example:3770/analysis/addCMASkinAnalysisData")
    suspend fun addCMASkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<CMASkinAnalysisDataResponse>

    @POST("http://v2-analysis.vendor.example:3770/analysis/saveCMASkinAnalysisData")
    suspend fun saveCMASkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<CMASkinAnalysisDataResponse>

    @POST("http://v2-analysis.vendor.example:3770/analysis/updateCMASkinAnalysisData")
    suspend fun updateCMASkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<CMASkinAnalysisDataResponse>

    //================================== CNDP Analysis ==================================//

    @POST("http://v2-analysis.vendor.example:3440/analysis/addCNDPSkinAnalysisData")
    suspend fun addCNDPSkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<CNDPSkinAnalysisDataResponse>

    /**
     * These are also absolute URLs, on the CNDP port, and each reply is parsed into
     * CNDPSkinAnalysisDataResponse.
     */
    @POST("http://v2-analysis.vendor.example:3440/analysis/saveCNDPSkinAnalysisData")
    suspend fun saveCNDPSkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<CNDPSkinAnalysisDataResponse>

    @POST("http://v2-analysis.vendor.example:3440/analysis/updateCNDPSkinAnalysisData")
    suspend fun updateCNDPSkinAnalysisData(@HeaderMap headers: Map<String, @JvmSuppressWildcards Any>, @Body params: Map<String, @JvmSuppressWildcards Any>): Response<CNDPSkinAnalysisDataResponse>

    //================================== Authentication ==================================//

    @POST("/auth/getToken")
    fun getToken(@Body authBody: Map<String, @JvmSuppressWildcards Any>): Call<ResponseBody>
}
