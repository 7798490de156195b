/*
 * Turns geographic coordinates into screen pixels by converting a LatLng2 into AMap's LatLng and
 * asking the wrapped AMap projection for its Point.
 */
package com.kk.tracker.mapsdk.map.amap

import android.graphics.Point
import com.amap.api.maps.Projection
import com.kk.tracker.mapsdk.map.Projection2
import com.kk.tracker.mapsdk.map.amap.cameraswitch.LatLngConverter
import com.kk.tracker.mapsdk.map.model.LatLng2

internal class AMapProjection(amapProjection: Projection) : Projection2 {
    private val projection = amapProjection

    override fun toScreenLocation(latLng: LatLng2): Point {
        return projection.toScreenLocation(LatLngConverter.toAmapLatLng(latLng))
    }
}
