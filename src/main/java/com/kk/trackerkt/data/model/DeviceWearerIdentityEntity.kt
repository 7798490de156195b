/*
 * Links an account, a device and a wearer by their ids. Only wearerId is readable from outside.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceWearerIdentityEntity(
    @SerializedName("accountId")
    private val accountId: Long = 0,
    @SerializedName("deviceId")
    private val deviceId: Long = 0,
    @SerializedName("wearerId")
    val wearerId: Long = 0
)
