/*
 * Holds one traffic record for a device as parsed by Gson: operator and Wi-Fi traffic counters
 * plus a date.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceTrafficEntity(
    @SerializedName("deviceNo")
    private val deviceNo: String = "",
    @SerializedName("operatorTraffic")
    var operatorTraffic: Long = 0,
    @SerializedName("wifiTraffic")
    var wifiTraffic: Long = 0,
    @SerializedName("date")
    val date: Long = 0
)
