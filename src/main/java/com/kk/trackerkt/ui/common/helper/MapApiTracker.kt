/*
 * Records map API usage statistics against whichever map provider is currently active. Each public
 * setter picks a reporter by reading AppConfig at call time, and that reporter passes a fixed
 * label/key pair plus the enabled flag to recordApiCall on the aliased StatManager. Reporters are
 * built lazily on first use and then reused for the life of the object, so a mode switch between
 * calls just routes to another cached reporter. No call order is required.
 */
package com.kk.trackerkt.ui.common.helper

import com.kk.trackerkt.AppConfig
// aliased: the nested StatReporter interface below hides the top-level name
import com.kk.trackerkt.data.stat.StatReporter as StatManager

/**
 * 地图API使用情况追踪器
 * 负责接口使用统计上报
 */
object MapApiTracker {
    /** The object itself, for callers that reach it as `MapApiTracker.instance`. */
    val instance: MapApiTracker get() = this

    // 各地图的统计实现，按需创建
    private val baiduReporter by lazy { BaiduStatReporter() }
    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses still build a single
     * instance.
     */
    private val googleReporter by lazy { GoogleStatReporter() }
    private val gaodeReporter by lazy { GaodeStatReporter() }

    // 根据当前地图模式获取对应的统计实现
    private fun currentReporter(): StatReporter {
        // Order matters: if both checks were true, Google wins, and any other mode falls through
        // to Gaode.
        return when {
            AppConfig.isGoogleMap() -> getGoogleReporter()
            AppConfig.isBaiduMap() -> getBaiduReporter()
            else -> getGaodeReporter()
        }
    }

    /**
     * 上报兴趣点详情接口的统计
     */
    fun setPoiDetailTracking(enabled: Boolean) {
        // The mode is re-read on every call, so a call made after switching to Baidu records under
        // a BAIDU key.
        currentReporter().applyPoiDetailTracking(enabled)
    }

    /**
     * 上报逆地理编码接口的统计
     */
    fun setReverseGeocodeTracking(enabled: Boolean) {
        currentReporter().applyReverseGeocodeTracking(enabled)
    }

    /**
     * 上报检索建议接口的统计
     */
    fun setSuggestionTracking(enabled: Boolean) {
        currentReporter().applySuggestionTracking(enabled)
    }

    // 统计实现接口
    interface StatReporter {
        /**
         * These map one-to-one onto the three public setters; each implementation here forwards
         * the flag unchanged.
         */
        fun applyPoiDetailTracking(enabled: Boolean)
        fun applyReverseGeocodeTracking(enabled: Boolean)
        fun applySuggestionTracking(enabled: Boolean)
    }

    // 百度地图统计实现
    private class BaiduStatReporter : StatReporter {
        /**
         * Each row is label then provider:method key; rows 0, 1 and 2 are reverse geocode,
         * suggestion and POI detail, and the overrides index by position, so reordering rows would
         * mislabel statistics.
         */
        private val statKeys = arrayOf(
            arrayOf("百度地图:逆地理编码", "BAIDU:reverseGeoCode"),
            arrayOf("百度地图:地点输入提示检索", "BAIDU:requestSuggestion"),
            arrayOf("百度地图:批量POI详情检索", "BAIDU:searchPoiDetail")
        )

        override fun applyPoiDetailTracking(enabled: Boolean) {
            // Row 2 sends "BAIDU:searchPoiDetail" as the second argument.
            StatManager.recordApiCall(statKeys[2][0], statKeys[2][1], enabled)
        }

        override fun applyReverseGeocodeTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[0][0], statKeys[0][1], enabled)
        }

        override fun applySuggestionTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[1][0], statKeys[1][1], enabled)
        }
    }

    // 谷歌地图统计实现
    private class GoogleStatReporter : StatReporter {
        /**
         * Same row layout as Baidu, so row 2 here is fetchPlace.
         */
        private val statKeys = arrayOf(
            arrayOf("谷歌地图:逆地理编码", "GOOGLE:getFromLocation"),
            arrayOf("谷歌地图:输入地点自动提示检索", "GOOGLE:findAutocompletePredictions"),
            arrayOf("谷歌地图:获取指定地点详情", "GOOGLE:fetchPlace")
        )

        override fun applyPoiDetailTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[2][0], statKeys[2][1], enabled)
        }

        override fun applyReverseGeocodeTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[0][0], statKeys[0][1], enabled)
        }

        override fun applySuggestionTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[1][0], statKeys[1][1], enabled)
        }
    }

    // 高德地图统计实现
    private class GaodeStatReporter : StatReporter {
        /**
         * Same row layout again; row 2 is searchPOIIdAsyn.
         */
        private val statKeys = arrayOf(
            arrayOf("高德地图:逆地理编码", "GAODE:getFromLocationAsyn"),
            arrayOf("高德地图:地点输入提示检索", "GAODE:requestInputtipsAsyn"),
            arrayOf("高德地图:批量POI详情检索", "GAODE:searchPOIIdAsyn")
        )

        override fun applyPoiDetailTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[2][0], statKeys[2][1], enabled)
        }

        override fun applyReverseGeocodeTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[0][0], statKeys[0][1], enabled)
        }

        override fun applySuggestionTracking(enabled: Boolean) {
            StatManager.recordApiCall(statKeys[1][0], statKeys[1][1], enabled)
        }
    }

    // 获取实现实例 - 隐藏具体实现类
    private fun getBaiduReporter(): StatReporter = baiduReporter
    private fun getGoogleReporter(): StatReporter = googleReporter
    /**
     * Reading these properties triggers construction, so a Gaode-only session never creates the
     * other two reporters.
     */
    private fun getGaodeReporter(): StatReporter = gaodeReporter
}
