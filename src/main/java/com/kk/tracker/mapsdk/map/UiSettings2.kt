/*
 * Switches for map controls, gestures and the indoor switch, plus compass and logo placement.
 */
package com.kk.tracker.mapsdk.map

import android.graphics.Point

interface UiSettings2 {

    fun setMyLocationButtonEnabled(enabled: Boolean)

    fun setScrollGesturesEnabled(enabled: Boolean)

    fun setZoomControlsEnabled(enabled: Boolean)

    fun setZoomGesturesEnabled(enabled: Boolean)

    val isZoomControlsEnabled: Boolean
    fun setScaleControlsEnabled(enabled: Boolean)

    fun setCompassEnabled(enabled: Boolean)

    val isCompassEnabled: Boolean

    fun setCompassPosition(point: Point)

    fun setRotateGesturesEnabled(enabled: Boolean)

    fun setTiltGesturesEnabled(enabled: Boolean)

    fun setLogoPosition(logoPosition: AnchorPosition)

    /**
     * The setter takes an AnchorPosition but this getter returns an Int, so reading it back does
     * not give the enum.
     */
    val logoPosition: Int
    fun setLogoMargin(margin: Point)

    fun setIndoorSwitchEnabled(enabled: Boolean)
}
