/*
 * Body switching one safe area on or off for a device and the current account.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class UpdateDeviceAreaStatusRequest (
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long,
    /** 安全区域Id */
    @SerializedName("safeAreaId")
    private val safeAreaId: Long,

    enable: Boolean) : BaseRequest() {

    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    /**
     * The Boolean is sent as a number: true becomes 1 and false becomes 0.
     */
    @SerializedName("enable")
    private val enable:Int = if (enable) 1 else 0

}
