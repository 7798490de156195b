package com.kk.tracker.mapsdk.map.model

import android.os.Bundle

/**
 * What a circle is to look like: the center (WGS-84) is required. Circles are filled only (no
 * outline) and carry no extra data; no caller asks for either.
 */
class CircleOptions2 {
    var center: LatLng2? = null
        private set
    var zIndex = 0f
        private set
    val visible = true
    var fillColor = 0
        private set
    val strokeColor = 0
    val strokeWidth = 0f

    /** Metres. */
    var radius = 0.0
        private set
    val extraInfo: Bundle? = null

    fun center(center: LatLng2) = apply { this.center = center }

    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }

    fun fillColor(fillColor: Int) = apply { this.fillColor = fillColor }

    fun radius(radius: Int) = apply { this.radius = radius.toDouble() }
}
