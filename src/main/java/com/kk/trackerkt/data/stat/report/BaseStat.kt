/*
 * Holds the fields every report shares and fills them once, while the instance is being built. A
 * subclass only passes its type code. The init block then reads the device serial, package name,
 * version name, app name, current time and account id. Because this happens in the constructor, a
 * report reflects the app and account state when it was created, not when it is sent.
 */
package com.kk.trackerkt.data.stat.report

import app.device.probe.AppContextHolder
import app.device.probe.getAppName
import app.device.probe.getPackageName
import app.device.probe.getVersionName
import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.util.TokenProvider

internal open class BaseStat(
    // type
    @SerializedName("type")
    private val type: Int
) {
    // clientType
    @SerializedName("clientType")
    private val clientType = 1

    // deviceNo
    @SerializedName("deviceNo")
    private val deviceNo: String?

    // packageName
    @SerializedName("packageName")
    private val packageName: String?

    // appVersion
    @SerializedName("appVersion")
    private val appVersion: String?

    // appName
    @SerializedName("appName")
    private val appName: String?

    // 创建时间
    @SerializedName("createTime")
    var createTime: Long = 0

    // accountId
    @SerializedName("accountId")
    private val accountId: Long

    init {
        // Package, version and app name are read through this context, so it must be set before
        // any report is created.
        val context = AppContextHolder.appContext
        // deviceNo
        this.deviceNo = CryptoHelper.getPhoneSerial()
        // packageName
        this.packageName = getPackageName(context)
        // appVersion
        this.appVersion = getVersionName(context)
        // appName
        this.appName = getAppName(context)
        // 创建时间
        this.createTime = System.currentTimeMillis()
        // accountId
        this.accountId = TokenProvider.accountId
    }
}
