package com.kk.tracker.mapsdk.map.model

import android.os.Bundle

/**
 * What a marker is to look like: position (WGS-84) and icon are required. By default the middle of
 * the icon's bottom edge sits on the position; z-index, visibility, alpha, dragging and flatness
 * keep the defaults below, which no caller changes.
 */
class MarkerOptions2 {
    var position: LatLng2? = null
        private set
    var icon: BitmapWrapper? = null
        private set
    val zIndex = 0f
    val visible = true
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    val alpha = 1f

    /** Degrees. */
    var rotateAngle = 0f
        private set
    val draggable = false
    val flat = false

    /** The marker made from these options carries this as its extra data. */
    var extraInfo: Bundle? = null
        private set

    fun setPosition(position: LatLng2) {
        this.position = position
    }

    fun setIcon(icon: BitmapWrapper) {
        this.icon = icon
    }

    /** The point of the icon, as fractions of its width and height, that sits on the position. */
    fun setAnchor(anchorU: Float, anchorV: Float) {
        this.anchorU = anchorU
        this.anchorV = anchorV
    }

    fun setRotation(rotateAngle: Float) {
        this.rotateAngle = rotateAngle
    }

    fun setExtraInfo(extraInfo: Bundle?): MarkerOptions2 {
        this.extraInfo = extraInfo
        return this
    }
}
