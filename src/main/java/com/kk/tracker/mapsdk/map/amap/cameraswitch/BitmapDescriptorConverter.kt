/*
 * Turns a wrapped bitmap into a map icon descriptor, then recycles the wrapper.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.kk.tracker.mapsdk.map.model.BitmapWrapper

/**
 * BitmapDescriptor对象转换
 */
object BitmapDescriptorConverter {

    /**
     * 开源类型转换高德类型
     */
    fun toBitmapDescriptor(descriptor: BitmapWrapper): BitmapDescriptor {
        val bitmapDescriptor: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(descriptor.bitmap)
        // The wrapper is recycled right after the descriptor is built, so it must not be used
        // again after this call.
        descriptor.recycle()
        return bitmapDescriptor
    }

}
