/*
 * Receives the map view and its map once both are available.
 */
package com.kk.tracker.mapsdk.map

interface MapReadyCallback {
    fun onMapReady(mapView: MapView, commonMap: CommonMap)
}
