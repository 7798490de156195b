/*
 * Carries one device's exercise totals from JSON: energy used, exercise time and distance, keyed
 * by deviceNo.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceSportEntity(
    @SerializedName("deviceNo")
    val deviceNo: String = "",
    @SerializedName("energy")
    var consume: Double = 0.0,
    @SerializedName("exerciseTime")
    var duration: Long = 0,
    @SerializedName("distance")
    var distance: Double = 0.0
)
