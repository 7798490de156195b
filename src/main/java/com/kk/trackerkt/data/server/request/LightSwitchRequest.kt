/*
 * Request body that turns a device's light on or off for the current account.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class LightSwitchRequest(
    @SerializedName("deviceId") private val deviceId: Long,
    lightOn: Boolean
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    /**
     * Maps the Boolean to a Long, true to 1 and false to 0, so the JSON holds a number rather than
     * true or false.
     */
    @SerializedName("lightState")
    private val lightState = if (lightOn) 1L else 0L
}
