/*
 * Wraps a CommonMap so that map clicks and gestures feed both an internal listener and a user
 * listener, and info windows are driven by an InfoWindowController. The constructor takes over the
 * wrapped map's click and gesture slots once. After that, the setters only swap the stored
 * targets, and each event reaches the internal listener first, then the user one. Other calls pass
 * straight through, except clear, which also dismisses the info window.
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
 * 负责监听地图事件并在内部驱动 InfoWindow 的包装实现。
 */
class ListenerMap(
    private val commonMap: CommonMap,
    private val infoWindowController: InfoWindowController
) : CommonMap {

    /**
     * User targets come through the CommonMap setters and internal ones through the setInternal
     * methods. Either may be null, and that side is then skipped.
     */
    private var userMapClickListener: CommonMap.OnMapClickListener? = null
    private var userGestureListener: CommonMap.OnMapGestureListener? = null
    private var internalMapClickListener: CommonMap.OnMapClickListener? = null
    private var internalGestureListener: CommonMap.OnMapGestureListener? = null

    init {
        // Nothing else may call setOnMapClickListener or setOnMapGestureListener on commonMap
        // after this. Doing so would cut off both the internal and the user listeners.
        commonMap.setOnMapClickListener(object : CommonMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng2) {
                internalMapClickListener?.onMapClick(latLng)
                userMapClickListener?.onMapClick(latLng)
            }
        })
        commonMap.setOnMapGestureListener(object : CommonMap.OnMapGestureListener {
            override fun onGestureStart() {
                internalGestureListener?.onGestureStart()
                userGestureListener?.onGestureStart()
            }

            override fun onGestureEnd() {
                internalGestureListener?.onGestureEnd()
                userGestureListener?.onGestureEnd()
            }
        })
    }

    /**
     * Map-loaded, marker-click and long-click listeners have no internal hook, so setting one
     * replaces the wrapped map's listener directly.
     */
    override fun setOnMapLoadedListener(listener: CommonMap.OnMapLoadedListener?) {
        commonMap.setOnMapLoadedListener(listener)
    }

    override fun setOnMarkerClickListener(listener: CommonMap.OnMarkerClickListener?) {
        commonMap.setOnMarkerClickListener(listener)
    }

    override fun setOnMapClickListener(listener: CommonMap.OnMapClickListener?) {
        userMapClickListener = listener
    }

    override fun setOnMapGestureListener(listener: CommonMap.OnMapGestureListener?) {
        userGestureListener = listener
    }

    /**
     * Kept separate from the user setters, so an internal consumer can listen without displacing
     * the caller's listener.
     */
    fun setInternalClickListener(listener: CommonMap.OnMapClickListener?) {
        internalMapClickListener = listener
    }

    fun setInternalGestureListener(listener: CommonMap.OnMapGestureListener?) {
        internalGestureListener = listener
    }

    override fun setOnMapLongClickListener(listener: CommonMap.OnMapLongClickListener?) {
        commonMap.setOnMapLongClickListener(listener)
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        commonMap.setTrafficEnabled(enabled)
    }

    override fun setIndoorEnabled(enabled: Boolean) {
        commonMap.setIndoorEnabled(enabled)
    }

    override fun moveCamera(cameraUpdate: CameraUpdate2) {
        commonMap.moveCamera(cameraUpdate)
    }

    override fun animateCamera(cameraUpdate: CameraUpdate2) {
        commonMap.animateCamera(cameraUpdate)
    }

    override fun getCameraPosition(): CameraPosition2 = commonMap.getCameraPosition()

    override fun addMarker(options: MarkerOptions2): MapMarker =
        commonMap.addMarker(options)

    override fun addCircle(options: CircleOptions2): Circle2 = commonMap.addCircle(options)

    override fun getProjection(): Projection2 = commonMap.getProjection()

    override fun getUiSettings(): UiSettings2 = commonMap.getUiSettings()

    /**
     * The info window belongs to the controller, not the wrapped map, so commonMap.clear() alone
     * would leave it showing.
     */
    override fun clear() {
        commonMap.clear()
        infoWindowController.dismiss()
    }

    override fun showInfoWindow(infoWindow: InfoWindow) {
        infoWindowController.show(infoWindow)
    }

    override fun hideInfoWindow() {
        infoWindowController.dismiss()
    }
}
