/*
 * Request body for a password change that sends the account id with both the old and the new
 * password passed through CryptoHelper.encryptText before either is stored.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.util.TokenProvider

class ChangePasswordRequest(
    oldPassword: String,
    newPassword: String
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    @SerializedName("passwd")
    private val passwd = CryptoHelper.encryptText(oldPassword)

    /**
     * Gson writes this under the key freshPassword, whatever the Kotlin name is.
     */
    @SerializedName("freshPassword")
    private val freshPassword = CryptoHelper.encryptText(newPassword)
}
