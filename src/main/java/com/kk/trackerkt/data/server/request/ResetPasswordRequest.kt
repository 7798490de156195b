/*
 * Password reset body carrying the account, the verification code and the new password encrypted
 * by CryptoHelper; it reads no account id from TokenProvider.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class ResetPasswordRequest(
    @SerializedName("account") private val account: String,
    password: String,
    @SerializedName("verificationCode") private val verifyCode: String
) : BaseRequest() {
    @SerializedName("freshPassword")
    private val freshPassword: String = CryptoHelper.encryptText(password)

    /**
     * Always 2, since the constructor cannot change it.
     */
    @SerializedName("type")
    private val type = 2
}
