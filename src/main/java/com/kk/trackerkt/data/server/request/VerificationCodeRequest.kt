/*
 * Body requesting a verification code for an account string, with a type number passed through
 * unchanged.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName

class VerificationCodeRequest (
    /** 电话/邮箱 */
    @SerializedName("account")
    private val account: String,

    @SerializedName("type")
    private val type: Int) : BaseRequest() {

}
