/*
 * Lists one account bound to a device, read from JSON. deviceId and wearerName carry @Expose with
 * both directions off, so a Gson built to honor @Expose leaves them at their defaults.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 设备绑定账户对应的实体
 */
data class DeviceBindUserEntity(
    @SerializedName("accountId")
    val accountId: Long = 0,
    @SerializedName("accountName")
    val accountName: String = "",
    @SerializedName("bindTime")
    val bindTime: Long = 0,
    @Expose(serialize = false, deserialize = false)
    @SerializedName("deviceId")
    var deviceId: Long = 0,
    @Expose(serialize = false, deserialize = false)
    @SerializedName("wearerName")
    var wearerName: String = ""
) {
    /**
     * Labels differ from the property names.
     */
    override fun toString(): String {
        return "DeviceBindUserEntity(accountId=$accountId, userName=$accountName, boundTime=$bindTime, deviceId=$deviceId, wearerName=$wearerName)"
    }
}
