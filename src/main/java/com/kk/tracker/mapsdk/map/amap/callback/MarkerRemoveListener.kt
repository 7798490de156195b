/*
 * Callback contract that lets an owner learn when a wrapped Marker has been taken off the map.
 */
package com.kk.tracker.mapsdk.map.amap.callback

import com.amap.api.maps.model.Marker

/**
 * Marker 被移除时的回调
 */
interface MarkerRemoveListener {
    fun onMarkerRemoved(marker: Marker)
}
