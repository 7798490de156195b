/*
 * Body for completing an account profile; every constructor field has a default, so callers name
 * only what they set. The password is replaced by CryptoHelper.encryptText output during
 * construction, before the object can be serialized.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class ImproveAccountProfileRequest (
    @SerializedName("phoneNumber")
    private val phoneNumber: String? = null,
    @SerializedName("verificationCode")
    private val verificationCode: String? = null,
    @SerializedName("type")
    private val type: Int = 0,
    @SerializedName("password")
    private var password: String? = null,
    @SerializedName("userName")
    private val userName: String? = null,
    @SerializedName("email")
    private val email: String? = null,
    @SerializedName("birthday")
    private val birthday: Long = 0,
    @SerializedName("sex")
    private val sex: Int = 0,
    @SerializedName("wxUnionId")
    private val wxUnionId: String? = null,
    @SerializedName("wxHeadimg")
    private val wxHeadimg: String? = null
) : BaseRequest() {

    @SerializedName("appDeviceNo")
    private val appDeviceNo = CryptoHelper.getPhoneSerial()

    /**
     * Runs after the constructor properties are assigned, so it sees the caller's password;
     * password is var so this block can overwrite it.
     */
    init {
        password = CryptoHelper.encryptText(password)
    }

}
