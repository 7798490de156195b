/*
 * Body asking for one device's saved Wi-Fi entries for the current account.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class QuerySavedWifiRequest(
    /** 设备Id */
    deviceId: Long,
) : BaseRequest() {

    /** 账户id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    /**
     * Wraps the single id in a one-element array, so 42 is sent as [42].
     */
    @SerializedName("deviceIds")
    private val deviceIds = longArrayOf(deviceId)

}
