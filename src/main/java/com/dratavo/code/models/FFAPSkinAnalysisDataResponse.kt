/*
 * Gson mapping of a server reply with status, service, function and message fields plus an
 * UpdateBody payload.
 */
package com.dratavo.code.models

import com.google.gson.annotations.SerializedName

data class FFAPSkinAnalysisDataResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("service")
    val service: String,
    @SerializedName("function")
    val function: String,
    @SerializedName("message")
    val msg: String,
    @SerializedName("body")
    val body: UpdateBody
)
