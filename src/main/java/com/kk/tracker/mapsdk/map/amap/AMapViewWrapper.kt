/*
 * Exposes the height of an AMap map View through the MapView interface.
 */
package com.kk.tracker.mapsdk.map.amap

import android.view.View
import com.kk.tracker.mapsdk.map.MapView

internal class AMapViewWrapper(amapMapView: View) : MapView {
    private val view = amapMapView
    override val height: Int
        get() = view.height
}
