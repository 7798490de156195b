/*
 * Carries one ad event for Gson serialization: the ad fields named here plus the shared device,
 * app, time and account fields that BaseStat fills on construction, sent with type code 3.
 */
package com.kk.trackerkt.data.stat.report

import com.google.gson.annotations.SerializedName

internal class AdStat(
    // adsId就是广告行id
    @SerializedName("adsId") private val adsId: Long = 0,
    // 广告类型
    @SerializedName("adsType") private val adsType: Int = 0,
    // 广告规则编码
    @SerializedName("adsUrl") private val adsUrl: String? = null,
    // 跳转链接
    @SerializedName("jumpUrl") private val jumpUrl: String? = null,
    // 广告操作类型
    @SerializedName("actionType") private val actionType: Int = 0
) : BaseStat(3) {
}
