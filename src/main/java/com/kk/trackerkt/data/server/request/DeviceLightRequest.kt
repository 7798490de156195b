/*
 * Request body for a device that sends the account id and a lightState fixed at 1, since the
 * constructor cannot set another value.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceLightRequest(
    @SerializedName("deviceId") private val deviceId: Long
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    @SerializedName("lightState")
    private val lightState = 1
}
