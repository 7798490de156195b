package com.kk.tracker.mapsdk.map.model

/**
 * 开源经纬度（WGS-84）。The map converts it to the SDK's coordinates itself.
 */
data class LatLng2(val latitude: Double, val longitude: Double)
