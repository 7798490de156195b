/*
 * Provides a single place that wraps SDK circles and markers in the app's overlay types, pairing
 * each with its raw coordinate.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.Marker
import com.kk.tracker.mapsdk.map.amap.callback.MarkerRemoveListener
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker

/**
 * 创建覆盖物包装的工厂
 */
object OverlayFactory {

    /**
     * 创建 Circle 包装
     */
    fun createCircleOverlay(circle: Circle, rawCenter: LatLng2): Circle2 {
        return CircleOverlay(circle, rawCenter)
    }

    /**
     * 创建 Marker 包装
     */
    fun createMarkerOverlay(marker: Marker, rawPosition: LatLng2, removeListener: MarkerRemoveListener?): MapMarker {
        // removeListener may be null; in that case remove only clears the marker from the map.
        return MarkerOverlay(marker, rawPosition, removeListener)
    }
}
