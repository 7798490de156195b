/*
 * Passes every CommonMap call through to a wrapped map and adds checks and side effects to a few
 * of them. addMarker and addCircle reject options that lack the required position, icon or center
 * before delegating, and each new marker is prepared before it is returned. The map-loaded
 * listener is wrapped so the logo is moved once the map finishes loading, using the MapView's
 * height at that moment.
 */
package com.kk.tracker.mapsdk.map

import android.content.Context
import android.graphics.Point
import app.core.AppContext
import app.device.probe.HexUtils
import com.kk.tracker.mapsdk.map.model.CameraPosition2
import com.kk.tracker.mapsdk.map.model.CameraUpdate2
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.InfoWindow
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerOptions2

/**
 * 转发地图调用的实现，地图加载完成后重新定位 logo 位置。
 */
class ForwardingMap(
    private val mapView: MapView,
    private val commonMap: CommonMap
) : CommonMap {

    override fun setOnMapLoadedListener(listener: CommonMap.OnMapLoadedListener?) {
        // A wrapper is installed even when listener is null, so the logo is still repositioned on
        // load.
        commonMap.setOnMapLoadedListener(object : CommonMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                repositionLogo(AppContext.getContext())
                listener?.onMapLoaded()
            }
        })
    }

    override fun setOnMapClickListener(listener: CommonMap.OnMapClickListener?) {
        commonMap.setOnMapClickListener(listener)
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        commonMap.setTrafficEnabled(enabled)
    }

    override fun moveCamera(cameraUpdate: CameraUpdate2) {
        commonMap.moveCamera(cameraUpdate)
    }

    override fun addMarker(options: MarkerOptions2): MapMarker {
        // requireNotNull throws IllegalArgumentException with these messages when a field is null.
        requireNotNull(options.position) { "position must be specified" }
        requireNotNull(options.icon) { "icon must be specified" }
        val marker = commonMap.addMarker(options)
        // Runs before the marker is returned, so callers only ever receive prepared markers.
        marker.prepare()
        return marker
    }

    override fun addCircle(options: CircleOptions2): Circle2 {
        requireNotNull(options.center) { "center must be specified" }
        return commonMap.addCircle(options)
    }

    override fun clear() {
        commonMap.clear()
    }

    override fun setOnMarkerClickListener(listener: CommonMap.OnMarkerClickListener?) {
        commonMap.setOnMarkerClickListener(listener)
    }

    override fun showInfoWindow(infoWindow: InfoWindow) {
        commonMap.showInfoWindow(infoWindow)
    }

    override fun hideInfoWindow() {
        commonMap.hideInfoWindow()
    }

    override fun setOnMapLongClickListener(listener: CommonMap.OnMapLongClickListener?) {
        commonMap.setOnMapLongClickListener(listener)
    }

    override fun setOnMapGestureListener(listener: CommonMap.OnMapGestureListener?) {
        commonMap.setOnMapGestureListener(listener)
    }

    override fun setIndoorEnabled(enabled: Boolean) {
        commonMap.setIndoorEnabled(enabled)
    }

    override fun animateCamera(cameraUpdate: CameraUpdate2) {
        commonMap.animateCamera(cameraUpdate)
    }

    override fun getCameraPosition(): CameraPosition2 = commonMap.getCameraPosition()

    override fun getProjection(): Projection2 = commonMap.getProjection()

    override fun getUiSettings(): UiSettings2 = commonMap.getUiSettings()

    private fun repositionLogo(context: Context) {
        // Moves the logo only when zoom controls are enabled. Otherwise the current logo margin is
        // left unchanged.
        if (commonMap.getUiSettings().isZoomControlsEnabled) {
            val logoMarginBottomDp = 3f
            val logoMarginBottom = HexUtils.dpToPx(context, logoMarginBottomDp)
            val logoPosition = commonMap.getUiSettings().logoPosition
            // Example: with a view 1000 px tall, logoPosition 40 and a 3 dp margin of 9 px at
            // density 3, top is 1000 - (40 + 9) = 951, giving the margin point (9, 951).
            val top = mapView.height - (logoPosition + logoMarginBottom)
            val point = Point(logoMarginBottom, top)
            commonMap.getUiSettings().setLogoMargin(point)
        }
    }
}
