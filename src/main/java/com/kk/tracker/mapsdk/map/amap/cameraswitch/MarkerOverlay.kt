/*
 * Wraps an SDK marker as MapMarker and forwards rotation, z-order, visibility and removal to it.
 * Extra data is stored in the marker's own object slot, so it stays with the marker.
 */
package com.kk.tracker.mapsdk.map.amap.cameraswitch

import android.os.Bundle
import com.amap.api.maps.model.Marker
import com.kk.tracker.mapsdk.map.amap.callback.MarkerRemoveListener
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker

/**
 * 高德 Marker 的包装，附加数据保存在 Marker 的 Object 中
 */
class MarkerOverlay(amapMarker: Marker, rawPosition: LatLng2, removeListener: MarkerRemoveListener?) : MapMarker {

    private val marker: Marker = amapMarker
    /**
     * Marker 移除时的回调
     */
    private val removeListener: MarkerRemoveListener? = removeListener
    private var rawPosition: LatLng2 = rawPosition

    override fun getExtraData(): Bundle? {
        // Anything other than a Bundle stored in the object slot makes this cast throw
        // ClassCastException.
        return marker.`object` as Bundle?
    }

    override fun setExtraData(extraData: Bundle?) {
        marker.`object` = extraData
    }

    override fun setRotateAngle(rotateAngle: Float) {
        marker.setRotateAngle(rotateAngle)
    }

    override fun toTop() {
        marker.setToTop()
    }

    override fun remove() {
        marker.remove()
        // The listener is notified after the SDK removal, and it receives the SDK marker, not this
        // wrapper.
        removeListener?.onMarkerRemoved(marker)
    }

    override fun setVisible(visible: Boolean) {
        marker.isVisible = visible
    }
}
