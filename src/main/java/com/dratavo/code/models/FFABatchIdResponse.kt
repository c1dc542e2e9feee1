/*
 * Gson mapping of a server reply whose body carries a batch id; each SerializedName key, such as
 * "batch_id", must match the JSON field name.
 */
package com.dratavo.code.models

import com.google.gson.annotations.SerializedName

data class FFABatchIdResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("service")
    val service: String,
    @SerializedName("function")
    val function: String,
    @SerializedName("message")
    val msg: String,
    @SerializedName("body")
    val body: Body
) {
    data class Body(
        @SerializedName("batch_id")
        val batch_id: Int
    )
}
