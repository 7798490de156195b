package com.kk.trackerkt.data.model2

import com.google.gson.annotations.SerializedName

/**
 * Auth token
 */
data class Token(
    @SerializedName("accountId")
    val accountId: Long = 0,

    @SerializedName("accessToken")
    val accessToken: String = "",

    @SerializedName("refreshToken")
    val refreshToken: String = ""
)
