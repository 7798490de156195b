/*
 * Request body that sets a device state to 1 or 2 for the current account; because the constructor
 * is private, the state can come only from the two Factory methods.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceStateRequest private constructor(
    @SerializedName("deviceId") private val deviceId: Long,
    @SerializedName("state") private val state: Int
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    companion object {
        @JvmStatic
        val factory: Factory = Factory()
    }

    class Factory {
        /**
         * Produces state 2, and createWithType1 below produces state 1, so no other state value
         * can be constructed.
         */
        fun createWithType2(deviceId: Long): DeviceStateRequest {
            return DeviceStateRequest(deviceId, 2)
        }

        fun createWithType1(deviceId: Long): DeviceStateRequest {
            return DeviceStateRequest(deviceId, 1)
        }
    }
}
