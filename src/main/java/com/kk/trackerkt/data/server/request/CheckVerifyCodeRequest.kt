/*
 * Sends an account, the verification code entered for it and a type number, all passed through
 * unchanged.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName

class CheckVerifyCodeRequest (
    /** 电话/邮箱 */
    @SerializedName("account")
    private val account: String,

    @SerializedName("verificationCode")
    private val verifyCode: String,

    @SerializedName("type")
    private val type: Int) : BaseRequest() {

}
