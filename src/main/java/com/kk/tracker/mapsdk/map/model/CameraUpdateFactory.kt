package com.kk.tracker.mapsdk.map.model

/**
 * The name some callers use for [CameraUpdates].
 */
typealias CameraUpdateFactory = CameraUpdates
