/*
 * Translates coordinates between the app's raw WGS-84 form and the GCJ-02 form the map SDK draws
 * in, for single points and for bounds.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import app.geo.coords.CoordTransform
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.RawLatLngBounds

/**
 * LatLng位置信息
 */
object LatLngConverter {

    /**
     * 开源经纬度转换为高德经纬度
     * @return 高德 LatLng
     */
    fun toAmapLatLng(latLng: LatLng2): LatLng {
        val ds: DoubleArray = CoordTransform.wgs84ToGcj02(latLng.latitude, latLng.longitude)
        // The transform's result is read as latitude at index 0 and longitude at index 1.
        return LatLng(ds[0], ds[1])
    }

    /**
     * 开源经纬度范围转换为高德经纬度范围
     * @return 高德 LatLngBounds
     */
    fun toAmapLatLngBounds(latLngBounds: RawLatLngBounds): LatLngBounds {
        // Each corner is converted on its own, and the builder recomputes the box from the two
        // shifted points.
        return LatLngBounds.Builder()
            .include(toAmapLatLng(latLngBounds.southwest))
            .include(toAmapLatLng(latLngBounds.northeast))
            .build()
    }

    /**
     * 高德经纬度转换为开源经纬度
     */
    fun toRawLatLng(latLng: LatLng): LatLng2 {
        val ds: DoubleArray = CoordTransform.gcj02ToWgs84(latLng.latitude, latLng.longitude)
        return LatLng2(ds[0], ds[1])
    }

}
