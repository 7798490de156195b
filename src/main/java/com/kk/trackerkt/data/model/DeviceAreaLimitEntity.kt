package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both default 0.
 */
data class DeviceAreaLimitEntity(
    @SerializedName("maxSafeAreaNum")
    val maxSafeAreaNum: Int = 0,
    @SerializedName("maxValidNum")
    val maxValidNum: Int = 0,
)
