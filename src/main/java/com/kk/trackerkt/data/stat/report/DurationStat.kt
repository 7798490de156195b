/*
 * Adds start, end and length fields to the shared report; the type code defaults to 1 and
 * subclasses pass their own.
 */
package com.kk.trackerkt.data.stat.report

import com.google.gson.annotations.SerializedName

internal open class DurationStat(type: Int = 1) : BaseStat(type) {
    @SerializedName("startTime")
    var startTime: Long = 0

    // 结束时间戳
    @SerializedName("endTime")
    var endTime: Long = 0

    // 使用时长
    @SerializedName("useLong")
    var useLong: Long = 0
}
