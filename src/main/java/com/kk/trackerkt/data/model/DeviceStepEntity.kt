/*
 * Maps a JSON step record to a deviceNo, its step count and a numeric date.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceStepEntity(
    @SerializedName("deviceNo")
    val deviceNo: String = "",
    @SerializedName("step")
    var stepCount: Int = 0,
    @SerializedName("date")
    val date: Long = 0
)
