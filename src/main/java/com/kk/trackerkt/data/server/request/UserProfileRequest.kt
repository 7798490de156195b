/*
 * Profile body in which every field has a default, so callers set only what they need by named
 * arguments. The password is replaced by its encrypted form during construction, and appDeviceNo
 * comes from CryptoHelper.getPhoneSerial unless a caller passes one.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class UserProfileRequest(
    @SerializedName("accountId") private var accountId: Long = 0L,
    @SerializedName("password") private var password: String? = null,
    @SerializedName("userName") private var userName: String? = null,
    @SerializedName("email") private var email: String? = null,
    @SerializedName("birthday") private var birthday: Long = 0L,
    @SerializedName("sex") private var sex: Int = 0,
    @SerializedName("wxUnionId") private var wxUnionId: String? = null,
    @SerializedName("wxHeadimg") private var wxHeadimg: String? = null,
    @SerializedName("appDeviceNo") private val appDeviceNo: String = CryptoHelper.getPhoneSerial()
) : BaseRequest() {

    /**
     * Runs after the constructor has stored the plain value, overwriting it in the field that Gson
     * serializes.
     */
    init {
        // The password is always sent in encrypted form
        password = CryptoHelper.encryptText(password)
    }
}
