/*
 * Login body: the account name as given and the password encrypted with CryptoHelper at
 * construction; the plain text is kept in no field.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class LoginRequest(
    @SerializedName("account") private val account: String,
    unencryptedPassword: String
) : BaseRequest() {
    @SerializedName("password")
    private val password = CryptoHelper.encryptText(unencryptedPassword)
}
