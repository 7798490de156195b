/*
 * Sends deviceNo plus the app package name and the current account id, captured when the object is
 * created; packageName from BaseRequest and appPackageName come from the same context call.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider
import app.device.probe.AppContextHolder

class BindDeviceRequest (
    @SerializedName("deviceNo")
    private val deviceNo: String) : BaseRequest() {

    @SerializedName("appPackageName")
    private val appPackageName = AppContextHolder.getAppContext().packageName

    /** 账户Id */
    @SerializedName("accountId")
    private val accountId= TokenProvider.instance.accountId
}
