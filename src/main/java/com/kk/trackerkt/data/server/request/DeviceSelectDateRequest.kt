/*
 * Query body holding a device and a selected date, with no current date, plus the account id and
 * timezone offset taken at construction; it does not extend BaseRequest.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class DeviceSelectDateRequest(
    @SerializedName("deviceNo") private val deviceNo: String,
    @SerializedName("selectDate") private val selectDate: Long
) {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    @SerializedName("offset")
    private val offset: Int = TimeZoneHelper.instance.getTimezoneOffsetMinutes()
}
