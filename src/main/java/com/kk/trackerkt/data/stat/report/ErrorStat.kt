/*
 * Builds an error report with type code 5. On top of the caller's error details, its init block
 * reads the version code, OS version, device model and network type at construction. This runs
 * after BaseStat's init has filled the shared fields.
 */
package com.kk.trackerkt.data.stat.report

import app.device.probe.AppContextHolder
import app.device.probe.DeviceInfo
import app.device.probe.NetworkUtils
import app.device.probe.getVersionCode
import com.google.gson.annotations.SerializedName

/**
 * Every argument defaults to 0 or null, so a call may supply only the details it has.
 */
internal class ErrorStat(
    // 错误类型
    @SerializedName("errorType") private val errorType: Int = 0,
    // 页面名称或Activity名称
    @SerializedName("pageName") private val pageName: String? = null,
    // 异常类别名称
    @SerializedName("exceptionName") private val exceptionName: String? = null,
    // 异常堆栈
    @SerializedName("exceptionStack") private val exceptionStack: String? = null
) : BaseStat(5) {
    // channelId
    @SerializedName("channelId")
    private var channelId: Int = 0

    // 应用的版本号
    @SerializedName("appVersionCode")
    private val appVersionCode: Int

    // osVersion
    @SerializedName("osVersion")
    private val osVersion: String?

    // 手机型号
    @SerializedName("deviceModel")
    private val deviceModel: String?

    // networkType
    @SerializedName("networkType")
    private var networkType = 0

    init {
        val context = AppContextHolder.appContext
        // 应用的版本号
        appVersionCode = getVersionCode(context)

        // osVersion
        osVersion = DeviceInfo.getOsVersion()

        // 手机型号
        deviceModel = DeviceInfo.getDeviceModel()
        // 网络类型 1 记为 0，2 记为 1，其余记为 2
        when (NetworkUtils.getNetworkType(context)) {
            1 -> {
                networkType = 0
            }

            2 -> {
                networkType = 1
            }

            else -> {
                // Example: a getNetworkType result of 0 or 7 lands here, so networkType only ever
                // holds 0, 1 or 2.
                networkType = 2
            }
        }
    }
}
