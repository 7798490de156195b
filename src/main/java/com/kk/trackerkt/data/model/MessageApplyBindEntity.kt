/*
 * Gson-mapped bind request with a requestId and device and user names, defaulting to 0 and empty
 * strings.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class MessageApplyBindEntity(
    @SerializedName("requestId")
    val requestId: Long = 0L,
    @SerializedName("deviceName")
    val deviceName: String = "",
    @SerializedName("userName")
    val userName: String = "",
)
