/*
 * Declares the map operations the module uses, independent of the underlying SDK. ListenerMap and
 * ForwardingMap implement it by delegating to another CommonMap, so a call may pass through
 * several wrappers in turn.
 */
package com.kk.tracker.mapsdk.map

import com.kk.tracker.mapsdk.map.model.CameraPosition2
import com.kk.tracker.mapsdk.map.model.CameraUpdate2
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.InfoWindow
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerOptions2

/**
 * 抽象的地图能力定义。
 */
interface CommonMap {

    /**
     * Each listener setter accepts null. What null does depends on the implementation:
     * ListenerMap, for example, only clears its stored user listener, while ForwardingMap still
     * installs its own load wrapper.
     */
    fun setOnMapLoadedListener(listener: OnMapLoadedListener?)

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?)

    fun setOnMapClickListener(listener: OnMapClickListener?)

    fun setOnMapGestureListener(listener: OnMapGestureListener?)

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?)

    fun setTrafficEnabled(enabled: Boolean)

    fun setIndoorEnabled(enabled: Boolean)

    fun moveCamera(cameraUpdate: CameraUpdate2)

    fun animateCamera(cameraUpdate: CameraUpdate2)

    fun getCameraPosition(): CameraPosition2

    fun addMarker(options: MarkerOptions2): MapMarker

    fun addCircle(options: CircleOptions2): Circle2

    fun getProjection(): Projection2

    fun getUiSettings(): UiSettings2

    fun clear()

    /**
     * The default no-op bodies let implementations without an info window ignore these two calls.
     * Both wrappers here override them.
     */
    fun showInfoWindow(infoWindow: InfoWindow) {
    }

    fun hideInfoWindow() {
    }

    interface OnMapLoadedListener {
        fun onMapLoaded()
    }

    interface OnMarkerClickListener {

        fun onMarkerClick(marker: MapMarker): Boolean
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng2)
    }

    interface OnMapGestureListener {

        fun onGestureStart()

        fun onGestureEnd()
    }

    interface OnMapLongClickListener {
        fun onMapLongClick(coordinate: LatLng2)
    }
}
