/*
 * Payment body created only through its two factories, which differ just in payType: 1 from
 * createPrimaryPayment and 2 from createSecondaryPayment. payWay is fixed at 1, accountId is read
 * when the object is built, and totalFee is sent as the caller's string with no formatting or
 * checking here.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class PayRequest private constructor(
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long,

    @SerializedName("planId")
    private val planId: Long,

    @SerializedName("totalFee")
    private val totalFee: String,

    @SerializedName("payType")
    private val payType: Int

) : BaseRequest() {

    /** 账户Id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    @SerializedName("payWay")
    private val payWay = 1

    companion object {

        fun createPrimaryPayment(deviceId: Long, planId: Long, totalFee: String): PayRequest {
            return PayRequest(deviceId, planId, totalFee, 1)
        }

        fun createSecondaryPayment(deviceId: Long, planId: Long, totalFee: String): PayRequest {
            return PayRequest(deviceId, planId, totalFee, 2)
        }

    }

}
