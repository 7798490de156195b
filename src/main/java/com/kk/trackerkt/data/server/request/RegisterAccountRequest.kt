/*
 * Registration body: the account name, the password encrypted by CryptoHelper, and an appDeviceNo
 * taken from CryptoHelper.getPhoneSerial each time an object is built.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class RegisterAccountRequest(
    @SerializedName("account") private val account: String,
    unencryptedPassword: String
) : BaseRequest() {
    @SerializedName("password")
    private val password = CryptoHelper.encryptText(unencryptedPassword)

    @SerializedName("appDeviceNo")
    private val appDeviceNo = CryptoHelper.getPhoneSerial()
}
