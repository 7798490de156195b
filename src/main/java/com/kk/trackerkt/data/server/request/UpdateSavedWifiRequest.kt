/*
 * Body saving a Wi-Fi entry for a device, copying fields from a DeviceWifiEntity when the object
 * is built.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.util.TokenProvider

class UpdateSavedWifiRequest(
    /** 设备Id */
    @SerializedName("deviceId")
    private val deviceId: Long, entity: DeviceWifiEntity,
) : BaseRequest() {


    /** 账户id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    @SerializedName("bssid")
    private val bssid = entity.bssid

    @SerializedName("name")
    private val name = entity.name

    @SerializedName("nickName")
    private val nickName = entity.nickName

    /**
     * Encrypted at construction from the entity's unencryptedPassword; the plain value is not kept
     * in this object.
     */
    @SerializedName("password")
    private val password : String = CryptoHelper.encryptText(entity.unencryptedPassword)

    /**
     * Taken from entity.needPassword2 and sent under the key needPw.
     */
    @SerializedName("needPw")
    private val needPw = entity.needPassword2

}
