/*
 * Holds the body for answering a bind request by requestId; the Boolean agreeState is sent as 1
 * for true and 0 for false, and accountId is read from TokenProvider when the object is built.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class ApplyBindDeviceRequest (
    /** 请求Id */
    @SerializedName("requestId")
    private var requestId: Long,

    agreeState: Boolean) : BaseRequest() {

    @SerializedName("accountId")
    private var accountId = TokenProvider.instance.accountId

    @SerializedName("agreeState")
    private var agreeState:Int = if (agreeState) 1 else 0

}
