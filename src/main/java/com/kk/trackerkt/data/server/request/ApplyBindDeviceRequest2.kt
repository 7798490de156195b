/*
 * Body for binding a device by deviceNo, adding the app's package name and the current account id,
 * both read once at construction.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider
import app.device.probe.AppContextHolder

class ApplyBindDeviceRequest2 (
    @SerializedName("deviceNo")
    private val deviceNo: String) : BaseRequest() {

    @SerializedName("appPackageName")
    private val appPackageName = AppContextHolder.getAppContext().packageName

    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

}
