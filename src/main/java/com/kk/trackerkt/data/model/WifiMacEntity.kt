/*
 * Pairs a network identifier with a signal strength, read by Gson under either of two key names
 * for each field.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class WifiMacEntity(
    @SerializedName(
        value = "identification",
        alternate = ["ssid"]
    ) private val identification: String = "",
    @SerializedName(
        value = "wifiStrength",
        alternate = ["rssi"]
    ) private val wifiStrength: Int = 0
)
