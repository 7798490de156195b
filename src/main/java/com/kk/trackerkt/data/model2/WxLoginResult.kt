/*
 * Carries a WeChat login response: the token, push id and flags shared with BaseLoginResult, plus
 * nullable WeChat profile fields and a phone number read from JSON keys.
 */
package com.kk.trackerkt.data.model2

import com.google.gson.annotations.SerializedName

/**
 * WeChat login result
 */
data class WxLoginResult(
    @SerializedName("token")
    override val token: Token? = null,

    @SerializedName("aliyunPushId")
    override val aliyunPushId: String = "",

    @SerializedName("completed")
    override val isInfoComplete: Boolean = false,

    @SerializedName("agreeAgreement")
    override val isAgreeAgreement: Boolean = false,

    @SerializedName("overtime")
    override val expiredTime: Long = 0,

    @SerializedName("wxUnionId")
    val wxUnionId: String? = null,

    @SerializedName("wxHeadimg")
    val wxUserIcon: String? = null,

    @SerializedName("wxNickName")
    val wxNickName: String? = null,

    @SerializedName("phoneNumber")
    val phoneNumber: String? = null
) : BaseLoginResult() {
    /**
     * Treats null and an empty string alike, so a phoneNumber of "" gives false.
     */
    fun hasPhoneNumber(): Boolean {
        return !phoneNumber.isNullOrEmpty()
    }
}
