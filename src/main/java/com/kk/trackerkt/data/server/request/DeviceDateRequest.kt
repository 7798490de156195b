/*
 * Query body naming a device and a date, stamped when it is built with the current account id and
 * the local timezone offset in minutes.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

/**
 * Unlike most request classes here, it does not extend BaseRequest, so nothing BaseRequest adds
 * appears in this body.
 */
class DeviceDateRequest(
    @SerializedName("deviceNo") private val deviceNo: String,
    @SerializedName("currentDate") private val currentDate: Long
) {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    @SerializedName("offset")
    private val offset: Int = TimeZoneHelper.instance.getTimezoneOffsetMinutes()
}
