package com.kk.trackerkt.data.model2

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

/**
 * Wi-Fi network entry of a device
 */
data class DeviceWifiResult(
    @SerializedName("bssid")
    var bssid: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("nickName")
    var nickName: String = "",

    @SerializedName("password")
    private val encryptedPassword: String? = null,

    @SerializedName("needPw")
    var needPassword: Int = 0
) {
    /**
     * Decrypted password
     */
    val decryptedPassword: String
        get() = CryptoHelper.decryptText(encryptedPassword)
}
