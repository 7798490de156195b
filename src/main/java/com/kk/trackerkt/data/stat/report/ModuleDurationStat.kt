/*
 * Duration report sent with type code 2 that adds module and page names to the start, end and
 * length fields.
 */
package com.kk.trackerkt.data.stat.report

import com.google.gson.annotations.SerializedName

internal class ModuleDurationStat : DurationStat(2) {
    // 模块名称
    @SerializedName("moduleName")
    private var moduleName: String? = null

    // 页面名称
    @SerializedName("pageName")
    var pageName: String? = null
}
