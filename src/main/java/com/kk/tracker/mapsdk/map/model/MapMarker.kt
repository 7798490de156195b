package com.kk.tracker.mapsdk.map.model

import android.os.Bundle

/**
 * A marker on the map.
 */
interface MapMarker {
    /** The data the caller attached, e.g. a position in its own list. */
    fun getExtraData(): Bundle?

    fun setExtraData(extraData: Bundle?)

    /** Degrees. */
    fun setRotateAngle(rotateAngle: Float)

    /** Draws the marker above the others. */
    fun toTop()

    fun remove()

    fun setVisible(visible: Boolean)

    /**
     * Called once the marker is on the map, before the caller gets it. An SDK marker needs nothing
     * more, so the default does nothing.
     */
    fun prepare() {
    }

    /** Marks out the marker the user picked by drawing it above the others. */
    fun highlight() = toTop()

    /** Draws the marker again, above markers added after it. */
    fun refresh() = toTop()
}
