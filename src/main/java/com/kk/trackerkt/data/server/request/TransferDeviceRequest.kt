/*
 * Body moving a device from one account to another; both account ids come from the caller, and
 * none is read from TokenProvider.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName

class TransferDeviceRequest(
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long,
    /** 原拥有者账户Id */
    @SerializedName("fromAccountId")
    private val fromAccountId: Long,
    /** 指定转让的账户Id */
    @SerializedName("toAccountId")
    private val toAccountId: Long) : BaseRequest() {

}
