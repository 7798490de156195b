/*
 * Request body for changing the account email: it sends the current account id, the caller's
 * password encrypted through CryptoHelper, and the new email.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.util.TokenProvider

class ChangeEmailRequest(
    password: String,
    newEmail: String
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId

    /**
     * The plain password exists only as a constructor parameter, so only CryptoHelper's output
     * ends up in a field that Gson writes.
     */
    @SerializedName("refreshPasswd")
    private val refreshPasswd: String = CryptoHelper.encryptText(password)

    @SerializedName("email")
    private val email: String = newEmail
}
