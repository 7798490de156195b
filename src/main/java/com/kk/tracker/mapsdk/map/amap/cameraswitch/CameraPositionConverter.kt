/*
 * Converts camera positions in both directions between the app's own model and the map SDK's type.
 * Zoom, tilt and bearing pass through unchanged, and only the target point goes through coordinate
 * conversion.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.kk.tracker.mapsdk.map.model.CameraPosition2
import com.kk.tracker.mapsdk.map.model.LatLng2

/**
 * CameraPosition2 与高德 CameraPosition 之间的转换
 */
object CameraPositionConverter {

    fun toAmapCameraPosition(cameraPosition: CameraPosition2): CameraPosition {
        // The target is shifted from WGS-84 to GCJ-02, so the camera centres on where the raw
        // coordinate falls on the SDK map.
        val target: LatLng = LatLngConverter.toAmapLatLng(cameraPosition.target)
        return CameraPosition.Builder()
            .target(target)
            .zoom(cameraPosition.zoom)
            .tilt(cameraPosition.tilt)
            .bearing(cameraPosition.bearing)
            .build()
    }

    fun toRawCameraPosition(cameraPosition: CameraPosition): CameraPosition2 {
        // This is the reverse shift, GCJ-02 back to WGS-84, so callers get back a raw coordinate.
        val target: LatLng2 = LatLngConverter.toRawLatLng(cameraPosition.target)
        val builder = CameraPosition2.CameraPositionBuilder()
        builder.target(target)
        builder.zoom(cameraPosition.zoom)
        builder.tilt(cameraPosition.tilt)
        builder.bearing(cameraPosition.bearing)
        return builder.build()
    }

}
