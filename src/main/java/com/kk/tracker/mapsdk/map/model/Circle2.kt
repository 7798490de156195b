package com.kk.tracker.mapsdk.map.model

import android.os.Bundle

/**
 * A circle on the map.
 */
interface Circle2 {
    fun remove()

    fun setVisible(visible: Boolean)

    fun getExtraData(): Bundle?

    fun setExtraData(value: Bundle?)
}
