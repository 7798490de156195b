package map.search

import app.geo.search.PoiSearchResult
import app.geo.search.TipSearchResult

/**
 * 提供地图搜索功能
 *
 * * 搜索功能大体分为Tips搜索（输入提示）以及POI搜索（兴趣点搜索）。
 * * POI搜索的请求参数为UID，而位置信息则包含在搜索请求结果中。
 *
 */
interface SearchService {
    /**
     * 请求输入提示信息
     * @param cityName 城市名称
     * @param keyword 关键词
     */
    fun requestTips(cityName: String, keyword: String)

    /**
     * 请求POI详情信息
     * @param uidList 请求的POI的UID列表
     */
    fun requestPoiDetails(uidList: List<String>)

    /**
     * Receives the results of requestPoiDetails.
     */
    interface PoiListener {
        /**
         * 返回Poi搜索结果信息
         * @param informationResult 信息搜索返回结果
         */
        fun onPoiResult(informationResult: PoiSearchResult)
    }

    /**
     * Receives the results of requestTips.
     */
    interface TipsListener {
        /**
         * 返回Tips信息
         * @param tipInfoList 信息搜索返回结果
         */
        fun onTipsResult(tipInfoList: TipSearchResult)
    }

    /**
     * 设置POI搜索结果的监听器
     * @param poiListener 搜索结果监听器
     */
    fun setPoiListener(poiListener: PoiListener?)

    /**
     * 设置给定关键字的输入提示结果的返回监听器
     * @param tipsListener 返回监听器
     */
    fun setTipsListener(tipsListener: TipsListener?)

    /**
     * Detaches the registered listeners; call it once the service is no longer used.
     */
    fun destroy()
}
