/*
 * Same shape as DeviceLightRequest: a device id, the current account id, and lightState fixed at
 * 1, typed here as Int.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceLightStateRequest(
    @SerializedName("deviceId") private val deviceId: Long
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    @SerializedName("lightState")
    private val lightState: Int = 1
}
