/*
 * Gson target for the CNDP add, save and update replies, shaped like the CMA one, with "message"
 * read into msg.
 */
package com.dratavo.code.models

import com.google.gson.annotations.SerializedName

data class CNDPSkinAnalysisDataResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("service") val service: String,
    @SerializedName("function") val function: String,
    @SerializedName("message") val msg: String,
    @SerializedName("body") val body: UpdateBody
)
