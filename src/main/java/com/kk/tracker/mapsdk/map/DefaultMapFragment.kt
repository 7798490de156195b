/*
 * Wraps another MapFragment2 so that each map it delivers arrives preconfigured. getMapAsync
 * registers its own callback with the delegate. When the delegate reports ready, that callback
 * wraps the map in ForwardingMap and applies a fixed set of UI and layer switches. It then
 * animates the camera toward the cached last location, and only after that calls the caller's
 * callback with the original MapView and the wrapped map. The hosted Fragment is the delegate's
 * own.
 */
package com.kk.tracker.mapsdk.map

import androidx.fragment.app.Fragment
import app.device.probe.AppContextHolder
import app.location.LastLocationCache
import app.log.withTag
import com.kk.tracker.mapsdk.map.model.CameraUpdateFactory
import com.kk.tracker.mapsdk.map.model.LatLng2

class DefaultMapFragment(private val delegate: MapFragment2) : MapFragment2 {

    companion object {
        private val TAG = "MapSDK-${DefaultMapFragment::class.java.simpleName}"
    }

    override val fragment: Fragment
        get() = delegate.fragment

    override fun getMapAsync(callback: MapReadyCallback) {
        delegate.getMapAsync(object : MapReadyCallback {
            override fun onMapReady(mapView: MapView, commonMap: CommonMap) {
                // The caller receives this wrapper instead of the delegate's map, and the settings
                // and camera move below are issued through it.
                val map = ForwardingMap(mapView, commonMap)

                val uiSettings = map.getUiSettings()
                uiSettings.setCompassEnabled(true)
                map.setIndoorEnabled(false)
                uiSettings.setMyLocationButtonEnabled(false)
                uiSettings.setZoomControlsEnabled(false)
                uiSettings.setIndoorSwitchEnabled(false)
                map.setTrafficEnabled(false)
                uiSettings.setScaleControlsEnabled(false)
                uiSettings.setRotateGesturesEnabled(false)
                uiSettings.setScrollGesturesEnabled(true)
                uiSettings.setZoomGesturesEnabled(true)
                uiSettings.setTiltGesturesEnabled(false)
                uiSettings.setLogoPosition(AnchorPosition.RightBottom)

                // This runs before the caller's callback, so any camera change the caller makes is
                // issued after this animation has started.
                moveToLastLocation(map)

                callback.onMapReady(mapView, map)
            }

        })
    }

    private fun moveToLastLocation(commonMap: CommonMap) {
        val info = LastLocationCache.loadLastLocation(AppContextHolder.getAppContext())
        if (info == null) {
            withTag(TAG).warn("location is null")
            return
        }
        val locType = info.locationCode
        val latitude = info.latitude
        val longitude = info.longitude
        withTag(TAG).debug("locType = %d, latitude = %f, longitude = %f", locType, latitude, longitude)
        // The camera moves only for a nonzero location code; with code 0 the map keeps its initial
        // view.
        if (locType != 0) {
            withTag(TAG).debug("move camera to last position(%f, %f)", latitude, longitude)
            // A distance of 100 maps to zoom 16 in ZoomLevelConverter.
            val distance = 100
            val zoom = ZoomLevelConverter.zoomForDistance(distance)
            commonMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng2(latitude, longitude), zoom))
        }
    }
}
