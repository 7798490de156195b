/*
 * Registration body that nests an AccountInfo object under accountInfo, beside a location and a
 * verification code; all three may be null. appDeviceNo comes from CryptoHelper.getPhoneSerial().
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.LocationEntity
import com.kk.trackerkt.data.server.CryptoHelper

class RegisterRequest (

    @SerializedName("accountInfo")
    private var accountInfo: AccountInfo? = null,

    @SerializedName("location")
    private var location: LocationEntity? = null,

    @SerializedName("verificationCode")
    private var verificationCode: String? = null

) : BaseRequest() {

    @SerializedName("appDeviceNo")
    private val appDeviceNo = CryptoHelper.getPhoneSerial()

    /**
     * Account fields serialized as a nested JSON object; its password is replaced by
     * CryptoHelper.encryptText output as soon as the object is built.
     */
    class AccountInfo(

        @SerializedName("userName")
        private var userName: String? = null,

        @SerializedName("password")
        private var password: String? = null,

        @SerializedName("phoneNumber")
        private var phoneNumber: String? = null,

        @SerializedName("email")
        private var email: String? = null,

        @SerializedName("birthday")
        private var birthday: Long = 0L,

        @SerializedName("sex")
        private var sex: Int = 0) {

        // Property initializers run first, so this sees the caller's password; password is var so
        // it can be reassigned here.
        init {
            password = CryptoHelper.encryptText(password)
        }

    }

}
