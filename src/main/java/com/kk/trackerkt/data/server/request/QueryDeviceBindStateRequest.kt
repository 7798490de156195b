/*
 * Body asking about a device's bind state by its qrCode string, for the current account read from
 * TokenProvider.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class QueryDeviceBindStateRequest(
    /** 二维码 */
    @SerializedName("qrCode")
    private val qrCode: String
) : BaseRequest() {

    /** 账户Id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

}
