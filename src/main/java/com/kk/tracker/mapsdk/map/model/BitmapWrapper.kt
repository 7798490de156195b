package com.kk.tracker.mapsdk.map.model

import android.graphics.Bitmap

/**
 * A marker icon. The map recycles it once it has made its own icon from it.
 */
class BitmapWrapper(val bitmap: Bitmap) {
    fun recycle() {
        bitmap.recycle()
    }
}
