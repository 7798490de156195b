/*
 * Maps each kind of camera update in the app's model onto the matching map SDK factory call.
 * Coordinates and bounds are converted through LatLngConverter, while zoom, scroll, padding and
 * size values pass straight through. Each branch reads only the fields its type needs, so those
 * fields must be set for that type. The none type yields null, so a caller must check the result
 * before applying it to the map.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.kk.tracker.mapsdk.map.model.CameraUpdate2

/**
 * 将 CameraUpdate2 转换为高德 CameraUpdate
 */
object CameraUpdateConverter {

    fun toAmapCameraUpdate(cameraUpdate: CameraUpdate2): CameraUpdate? {
        return when (cameraUpdate.type) {
            CameraUpdate2.CameraUpdateType.newCameraPosition -> { // 移动至指定的相机位置
                // cameraPosition, latLng and latLngBounds are nullable, and the !! makes a missing
                // value for the chosen type throw NullPointerException instead of returning null.
                val cameraPosition = CameraPositionConverter.toAmapCameraPosition(cameraUpdate.cameraPosition!!)
                CameraUpdateFactory.newCameraPosition(cameraPosition)
            }
            CameraUpdate2.CameraUpdateType.newLatLng -> { // 设置经纬度中心点
                val latLng = LatLngConverter.toAmapLatLng(cameraUpdate.latLng!!)
                CameraUpdateFactory.newLatLng(latLng)
            }
            CameraUpdate2.CameraUpdateType.newLatLngBoundsWithPadding -> { // 移动至包裹所有坐标点
                val latLngBounds = LatLngConverter.toAmapLatLngBounds(cameraUpdate.latLngBounds!!)
                CameraUpdateFactory.newLatLngBounds(latLngBounds, cameraUpdate.padding)
            }
            CameraUpdate2.CameraUpdateType.newLatLngBoundsWithSize -> { // 移动至包裹所有坐标点
                val latLngBounds = LatLngConverter.toAmapLatLngBounds(cameraUpdate.latLngBounds!!)
                // Padding is passed as 0 here, so the bounds are fitted within width by height
                // with no margin.
                CameraUpdateFactory.newLatLngBounds(latLngBounds, cameraUpdate.width, cameraUpdate.height,0)
            }
            CameraUpdate2.CameraUpdateType.newLatLngZoom -> { // 设置经纬度中心点和指定缩放级别
                CameraUpdateFactory.newLatLngZoom(LatLngConverter.toAmapLatLng(cameraUpdate.latLng!!), cameraUpdate.zoom)
            }
            CameraUpdate2.CameraUpdateType.scrollBy -> { // 在当前地图的基础上进行平移
                CameraUpdateFactory.scrollBy(cameraUpdate.scrollX, cameraUpdate.scrollY)
            }
            CameraUpdate2.CameraUpdateType.zoomBy -> { // 在当前地图的基础上进行缩放
                CameraUpdateFactory.zoomBy(cameraUpdate.zoom)
            }
            CameraUpdate2.CameraUpdateType.zoomByPoint -> { // 在当前地图的基础上以指定点为中心进行缩放
                // focus goes to the SDK as it is, without the coordinate shift that the latLng
                // fields receive.
                CameraUpdateFactory.zoomBy(cameraUpdate.zoom, cameraUpdate.focus)
            }
            CameraUpdate2.CameraUpdateType.zoomIn -> { // 在当前的缩放级别上放大地图一级
                CameraUpdateFactory.zoomIn()
            }
            CameraUpdate2.CameraUpdateType.zoomOut -> { // 在当前的缩放级别上缩小地图一级
                CameraUpdateFactory.zoomOut()
            }
            CameraUpdate2.CameraUpdateType.zoomTo -> { // 设置为指定的缩放级别
                CameraUpdateFactory.zoomTo(cameraUpdate.zoom)
            }
            CameraUpdate2.CameraUpdateType.none -> {
                null
            }
        }
    }
}
