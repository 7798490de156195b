/*
 * Body for unbinding a device, where the owner id is the current account read from TokenProvider,
 * not a parameter.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class UnbindOwnerDeviceRequest(
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long) : BaseRequest() {

    /** 设备拥有者的Id */
    @SerializedName("accountId")
    private val accountId= TokenProvider.instance.accountId

}
