/*
 * Registers a push token for the current account; each Factory method fills exactly one of the two
 * token fields and leaves the other null.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

/**
 * With Gson's default settings null fields are left out, so the JSON normally holds only the token
 * that was supplied; a null argument leaves both tokens out.
 */
class PushTokenRequest private constructor(
    @SerializedName("alipushDeviceId") private val alipushDeviceId: String?,
    @SerializedName("fcmToken") private val fcmToken: String?
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    companion object {
        @JvmStatic
        val factory = Factory()
    }

    class Factory {

        fun createWithAlipushDeviceId(alipushDeviceId: String?): PushTokenRequest {
            return PushTokenRequest(alipushDeviceId, null)
        }

        fun createWithFcmToken(fcmToken: String?): PushTokenRequest {
            return PushTokenRequest(null, fcmToken)
        }
    }
}
