/*
 * Body removing one saved Wi-Fi entry, picked by bssid, from a device for the current account.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class RemoveSavedWifiRequest(
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long,

    @SerializedName("bssid")
    private val bssid: String,

) : BaseRequest() {

    /** 账户id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId
}
