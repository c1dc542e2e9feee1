/*
 * A repository layer that hands each suspend call one-to-one to ApiHelper, passing arguments
 * through and returning its Response unchanged. Return types are inferred from the helper, so
 * changing a helper signature also changes the matching method here without any edit to this code.
 */
package com.dratavo.code.api

class MainRepository(private val apiHelper: ApiHelper) {

    /**
     * Every method follows this pattern, with no caching, retry or mapping, so each call makes
     * exactly one helper call.
     */
    suspend fun addCNDPSkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.addCNDPSkinAnalysisDataHelper(headers, body)

    suspend fun updateCNDPSkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.updateCNDPSkinAnalysisDataHelper(headers, body)

    suspend fun saveCNDPSkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.saveCNDPSkinAnalysisDataHelper(headers, body)

    suspend fun addCMASkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.addCMASkinAnalysisDataHelper(headers, body)

    suspend fun updateCMASkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.updateCMASkinAnalysisDataHelper(headers, body)

    suspend fun saveCMASkinAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.saveCMASkinAnalysisDataHelper(headers, body)

    suspend fun addFFAAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.addFFAAnalysisDataHelper(headers, body)

    suspend fun updateFFAAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.updateFFAAnalysisDataHelper(headers, body)

    suspend fun saveFFAAnalysisDataRepository(headers: Map<String, Any>, body: Map<String, Any>) = apiHelper.saveFFAAnalysisDataHelper(headers, body)

    /**
     * customerId is passed as given; this layer does not check for zero or negative ids.
     */
    suspend fun getBatchIdRepository(headers: Map<String, Any>, customerId: Int) = apiHelper.getBatchIdHelper(headers, customerId)

    suspend fun getBatchIdCMARepository(headers: Map<String, Any>, customerId: Int) = apiHelper.getBatchIdCMAHelper(headers, customerId)


}
