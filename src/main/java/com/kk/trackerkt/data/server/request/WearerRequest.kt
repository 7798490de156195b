/*
 * Body updating a wearer's name and weight for a device; it does not extend BaseRequest, so no
 * packageName is sent.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class WearerRequest (
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long,

    /** 宝贝名称 */
    @SerializedName("wearerName")
    private val wearerName: String,

    /** 体重 */
    @SerializedName("weight")
    private val weight : Double
) {

    /** 账户Id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

}
