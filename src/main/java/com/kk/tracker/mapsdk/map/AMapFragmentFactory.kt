/*
 * Creates a MapFragment2 backed by the AMap SupportMapFragment subclass.
 */
package com.kk.tracker.mapsdk.map

import com.kk.tracker.mapsdk.map.amap.AMapSupportMapFragment

object AMapFragmentFactory {
    fun createFragment(): MapFragment2 {
        return AMapSupportMapFragment.create()
    }
}
