/*
 * Holds one device type's capabilities as read from JSON by Gson; most support flags are integers,
 * while Wi-Fi connect support is a boolean.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

/**
 * The sleep flag is filled from the "sleepConfig" key or the "autoSleep" key; every parameter has
 * a default value, so absent keys keep it.
 */
data class DeviceConfigEntity(
    @SerializedName("deviceTypeId") private val deviceTypeId: Long = 0L,
    @SerializedName("typeName") private val typeName: String = "",
    @SerializedName("typeDesc") private val typeDesc: String = "",
    @SerializedName("sms") val smsSupport: Int = 0,
    @SerializedName("light") val lightSupport: Int = 0,
    @SerializedName("standardInterval") val standardInterval: Long = 0,
    //睡眠
    @SerializedName(
        value = "sleepConfig",
        alternate = ["autoSleep"]
    ) val sleepSupport: Int = 0,
    //wifi 连接
    @SerializedName("supportWiFiConnect") val wifiConnectSupport: Boolean = false
)
