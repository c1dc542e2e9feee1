package com.dratavo.code.models

import com.google.gson.annotations.SerializedName

/**
 * Gson payload that carries a single analysis id under the key analysis_id.
 */
data class UpdateBody (
    @SerializedName("analysis_id")
    val analysis_id : Int
        )
