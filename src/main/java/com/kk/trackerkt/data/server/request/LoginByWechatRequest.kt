/*
 * Body for logging in with a WeChat code and a LocationEntity, with the value of
 * CryptoHelper.getPhoneSerial() added as appDeviceNo.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.LocationEntity
import com.kk.trackerkt.data.server.CryptoHelper

class LoginByWechatRequest(
    /** 微信的用户code */
    @SerializedName("code")
    private val code: String,
    @SerializedName("location")
    private val location: LocationEntity) : BaseRequest() {

    @SerializedName("appDeviceNo")
    private val appDeviceNo = CryptoHelper.getPhoneSerial()

}
