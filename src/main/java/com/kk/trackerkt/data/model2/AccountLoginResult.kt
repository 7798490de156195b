package com.kk.trackerkt.data.model2

import com.google.gson.annotations.SerializedName

/**
 * Account login result
 */
data class AccountLoginResult(
    @SerializedName("token")
    override val token: Token? = null,

    @SerializedName("aliyunPushId")
    override val aliyunPushId: String = "",

    @SerializedName("completed")
    override val isInfoComplete: Boolean = false,

    @SerializedName("agreeAgreement")
    override val isAgreeAgreement: Boolean = false,

    @SerializedName("overtime")
    override val expiredTime: Long = 0
) : BaseLoginResult()
