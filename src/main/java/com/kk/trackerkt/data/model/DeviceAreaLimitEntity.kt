package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

/**
 * maxCount maps to maxSafeAreaNum, maxOpenableCount to maxValidNum; both default 0.
 */
data class DeviceAreaLimitEntity(
    @SerializedName("maxSafeAreaNum")
    val maxCount: Int = 0,
    @SerializedName("maxValidNum")
    val maxOpenableCount: Int = 0,
)
