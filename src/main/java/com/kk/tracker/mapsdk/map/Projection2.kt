/*
 * Converts a geographic LatLng2 into a screen pixel point on the map.
 */
package com.kk.tracker.mapsdk.map

import android.graphics.Point
import com.kk.tracker.mapsdk.map.model.LatLng2

interface Projection2 {
    fun toScreenLocation(latlng: LatLng2): Point
}
