package com.kk.tracker.mapsdk.geocode

import com.kk.tracker.mapsdk.geocode.model.GeocodeResult

/**
 * Map定位接口
 */
interface Geocoder {

    /**
     * 反地理查询
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    fun reverseGeocode(latitude: Double, longitude: Double, callback: GeocodeCallback)

    /**
     * 销毁
     */
    fun destroy()

    /**
     * 回调结果
     */
    interface GeocodeCallback {
        /**
         * 回调定位结果
         */
        fun onResult(result: GeocodeResult)
    }
}
