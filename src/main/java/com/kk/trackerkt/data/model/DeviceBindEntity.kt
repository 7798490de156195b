/*
 * Describes one account-to-device binding read from JSON. The two flags arrive as integers, are
 * kept private, and are exposed only as booleans that are true for exactly 1.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

/**
 * 设备绑定账户对应的实体
 */
data class DeviceBindEntity(
    @SerializedName("accountId")
    val accountId: Long = 0,
    @SerializedName("deviceId")
    val deviceId: Long = 0,
    @SerializedName("isMaster")
    private val master: Int = 0,
    @SerializedName("firstBind")
    private val firstBind: Int = 0
) {
    /**
     * 获取当前账号与设备的绑定状态是否第一次绑定
     */
    val isFirstBind get() = firstBind == 1

    /**
     * 获取当前账号与设备的绑定状态是否是主账号
     */
    val isMaster get() = master == 1

    /**
     * Prints the raw integer flags, not the derived booleans.
     */
    override fun toString(): String {
        return "DeviceBindEntity(accountId=$accountId, deviceId=$deviceId, master=$master, firstBind=$firstBind)"
    }
}
