/*
 * Body that sends an info string together with the value of CryptoHelper.getPhoneSerial() as
 * appDeviceNo.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper

class RenewRequest (
    @SerializedName("info")
    private val info: String) : BaseRequest() {

    /** 设备号 */
    @SerializedName("appDeviceNo")
    private val appDeviceNo = CryptoHelper.getPhoneSerial()

}
