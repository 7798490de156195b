/*
 * Query body for one device's step data on a selected date, built only by the companion Factory
 * with type 1 or 2. The account id and timezone offset are fixed when the object is created.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceStepRequest private constructor(
    @SerializedName("deviceNo") private val deviceNo: String,
    @SerializedName("currentDate") @Expose(serialize = false, deserialize = false) private val currentDate: Long,
    @SerializedName("selectDate") private val selectDate: Long,
    @SerializedName("type") private val type: Int
) {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    @SerializedName("offset")
    private val offset: Int = TimeZoneHelper.instance.getTimezoneOffsetMinutes()

    companion object {
        @JvmStatic
        val factory = Factory()
    }

    /**
     * The only way to obtain an instance, since the constructor is private; it keeps no state.
     */
    class Factory {

        fun createWithType1(
            deviceNo: String,
            currentDate: Long,
            selectDate: Long
        ): DeviceStepRequest {
            return DeviceStepRequest(deviceNo, currentDate, selectDate, 1)
        }

        fun createWithType2(
            deviceNo: String,
            currentDate: Long,
            selectDate: Long
        ): DeviceStepRequest {
            return DeviceStepRequest(deviceNo, currentDate, selectDate, 2)
        }
    }
}
