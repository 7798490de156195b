/*
 * Describes one Wi-Fi network as read by Gson. The network's identity, name, strength and safety
 * level are each accepted under either of two key names.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WifiEntity(
    @SerializedName(
        value = "identification",
        alternate = ["ssid"]
    ) var bssid: String = "",
    @SerializedName(
        value = "wifiName",
        alternate = ["name"]
    ) var wifiName: String = "",
    @SerializedName("wifiPassword") private var wifiPassword: String? = "",
    @SerializedName(
        value = "wifiStrength",
        alternate = ["rssi"]
    ) val wifiStrength: Int = 0,
    @SerializedName("connected") val connected: Int = 0,
    @SerializedName(
        value = "safeLevel",
        alternate = ["safeLeveL"]
    ) val safeLevel: Int = 0,
    @Expose(serialize = false, deserialize = false) private var isConnecting: Boolean =false
)
