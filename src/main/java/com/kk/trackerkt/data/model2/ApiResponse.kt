package com.kk.trackerkt.data.model2

import com.google.gson.annotations.SerializedName

/**
 * Server response wrapper
 */
data class ApiResponse<T>(
    @SerializedName("code")
    var code: Int = 0,

    @SerializedName("msg")
    var msg: String? = null,

    @SerializedName("data")
    var data: T? = null
)
