/*
 * Builds map SDK circle and marker options from the app's option models. Style fields are copied
 * as they are, and positions are shifted into GCJ-02 through LatLngConverter.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.MarkerOptions
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.MarkerOptions2

/**
 * 覆盖物选项转换为高德选项
 */
object OptionsConverter {

    /**
     * 转换圆形覆盖物选项
     */
    fun toCircleOptions(srcOptions: CircleOptions2): CircleOptions {
        // center must be set, because a null center throws NullPointerException here.
        val center = LatLngConverter.toAmapLatLng(srcOptions.center!!)
        return CircleOptions()
            .zIndex(srcOptions.zIndex)
            .visible(srcOptions.visible)
            .fillColor(srcOptions.fillColor)
            .strokeColor(srcOptions.strokeColor)
            .strokeWidth(srcOptions.strokeWidth)
            .center(center)
            .radius(srcOptions.radius)
    }

    /**
     * 转换 Marker 选项
     */
    fun toMarkerOptions(srcOptions: MarkerOptions2): MarkerOptions{
        // Converting the icon recycles the source wrapper, so the same MarkerOptions2 icon should
        // not be converted again.
        val icon = BitmapDescriptorConverter.toBitmapDescriptor(srcOptions.icon!!)
        val position = LatLngConverter.toAmapLatLng(srcOptions.position!!)
        return MarkerOptions()
            .zIndex(srcOptions.zIndex)
            .visible(srcOptions.visible)
            .anchor(srcOptions.anchorU, srcOptions.anchorV)
            .alpha(srcOptions.alpha)
            .rotateAngle(srcOptions.rotateAngle)
            .draggable(srcOptions.draggable)
            .setFlat(srcOptions.flat)
            .position(position)
            .icon(icon)
    }

}
