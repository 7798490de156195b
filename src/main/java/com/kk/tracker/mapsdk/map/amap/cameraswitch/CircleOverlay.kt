/*
 * Wraps a map circle as Circle2, forwarding removal and visibility to it and keeping an extra
 * Bundle in the wrapper.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import android.os.Bundle
import com.amap.api.maps.model.Circle
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.LatLng2

/**
 * 高德 Circle 的包装
 */
class CircleOverlay(amapCircle: Circle, rawCenter: LatLng2) : Circle2 {

    /**
     * This is held only in this wrapper, so a new wrapper around the same circle starts with null.
     */
    private var extraBundle: Bundle? = null
    private val circle: Circle = amapCircle
    override fun remove(){
        circle.remove()
    }

    override fun setVisible(visible: Boolean){
        circle.isVisible = visible
    }

    override fun getExtraData(): Bundle? {
        return extraBundle
    }

    override fun setExtraData(value: Bundle?) {
        extraBundle = value
    }

    private var center: LatLng2 = rawCenter
}
