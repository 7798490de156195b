/*
 * Carries a phone number and its code, which is sent under the key verificationCode, plus the
 * current account id.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class PhoneVerifyRequest(
    @SerializedName("phoneNumber") private val phoneNumber: String,
    @SerializedName("verificationCode") private val verifyCode: String
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId
}
