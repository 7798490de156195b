/*
 * Carries one API call record for Gson serialization under type code 4. It adds the interface's
 * identity, its result, and the request and response text to the shared fields BaseStat fills on
 * construction.
 */
package com.kk.trackerkt.data.stat.report

import com.google.gson.annotations.SerializedName

internal class ApiCallStat(
    // 接口类型
    @SerializedName("interfaceType") private val interfaceType: Int = 0,
    // 接口名称
    @SerializedName("interfaceName") private val interfaceName: String? = null,
    // 接口URL
    @SerializedName("interfaceUrl") private val interfaceUrl: String? = null,
    //  请求结果
    @SerializedName("resultType") private val resultType: Int = 0,
    // 请求体
    @SerializedName("requestBody") private val requestBody: String? = null,
    // 请求头
    @SerializedName("requestHeader") private val requestHeader: String? = null,
    // 响应结果或异常原因
    @SerializedName("responseOrReason") private val responseOrReason: String? = null
) : BaseStat(4) {
}
