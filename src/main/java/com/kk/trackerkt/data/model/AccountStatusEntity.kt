/*
 * Gson-mapped account status with a private phoneNumber and the isBoundWechat and isRegistered
 * flags, defaulting to empty and false.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class AccountStatusEntity(
    @SerializedName("phoneNumber")
    private val phoneNumber: String = "",
    @SerializedName("boundWX")
    val isBoundWechat: Boolean = false,
    @SerializedName("registered")
    val isRegistered: Boolean = false,
)
