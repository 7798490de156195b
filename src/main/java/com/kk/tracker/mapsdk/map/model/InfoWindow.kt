package com.kk.tracker.mapsdk.map.model

import androidx.fragment.app.Fragment

/**
 * A fragment shown over the map at latLng. The anchor is the point of the window, as a fraction
 * of its width and height, that sits on latLng (by default the middle of its bottom edge); the
 * offset then moves the window by pixels.
 */
class InfoWindow(val latLng: LatLng2, val fragment: Fragment) {
    var anchorX = 0.5f
    var anchorY = 1f
    var offsetX = 0
    var offsetY = 0
}
