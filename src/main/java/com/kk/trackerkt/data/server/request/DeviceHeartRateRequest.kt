/*
 * Query body for one device's heart-rate data, which can be built only through the shared Factory.
 * Its two methods differ only in the type they send, 1 or 2. The account id and timezone offset
 * are read when the object is built, so a request kept and sent later still carries those values.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceHeartRateRequest private constructor(
    @SerializedName("deviceNo") private val deviceNo: String,
    @SerializedName("currentDate") private val currentDate: Long,
    @SerializedName("selectDate") private val selectDate: Long,
    @SerializedName("type") private val type: Int
) {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    @SerializedName("offset")
    private val offset: Int = TimeZoneHelper.instance.getTimezoneOffsetMinutes()

    companion object {
        @JvmStatic
        val factory: Factory = Factory()
    }

    /**
     * Holds no state, so the single instance in the companion serves every caller.
     */
    class Factory {
        fun createWithType1(
            deviceNo: String,
            currentDate: Long,
            selectDate: Long
        ): DeviceHeartRateRequest {
            // Sends type 1, while createWithType2 sends 2; no other type can be built.
            return DeviceHeartRateRequest(deviceNo, currentDate, selectDate, 1)
        }

        fun createWithType2(
            deviceNo: String,
            currentDate: Long,
            selectDate: Long
        ): DeviceHeartRateRequest {
            return DeviceHeartRateRequest(deviceNo, currentDate, selectDate, 2)
        }
    }
}
