/*
 * Body for binding an account by WeChat union id or by phone number and code; all three inputs may
 * be null.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class BindAccountRequest (
    @SerializedName("wxUnionId")
    private val wxUnionId: String?,

    @SerializedName("phoneNumber")
    private val phoneNumber: String?,

    @SerializedName("verificationCode")
    private val verifyCode: String?) : BaseRequest() {

    /**
     * Fixed at 5 for every instance; callers cannot set it.
     */
    @SerializedName("type")
    private val type = 5

    @SerializedName("appDeviceNo")
    private val appDeviceNo = CryptoHelper.getPhoneSerial()

}
