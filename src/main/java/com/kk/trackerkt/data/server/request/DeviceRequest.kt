/*
 * Minimal device request body: the given device id plus the account id read from TokenProvider
 * when the object is built.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceRequest(
    @SerializedName("deviceId") private val deviceId: Long
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId
}
