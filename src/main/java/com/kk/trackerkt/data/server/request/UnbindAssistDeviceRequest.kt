/*
 * Body removing an assisting account from a device; owner and assisting account ids both come from
 * the caller.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName

class UnbindAssistDeviceRequest(
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long,
    /** 设备拥有者的Id */
    @SerializedName("masterAccountId")
    private val masterAccountId: Long,
    /** 被解绑账户的Id */
    @SerializedName("assistAccountId")
    private val assistAccountId: Long
) : BaseRequest() {

}
