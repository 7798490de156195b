/*
 * Adapts an AMap instance to the CommonMap interface by converting this module's camera, option
 * and coordinate types into AMap's through the converter objects and wrapping AMap overlays,
 * listeners, projection and UI settings in CommonMap counterparts. Each added marker is recorded
 * against its AMap marker so that marker clicks coming from AMap can be handed back to listeners
 * as the same MapMarker. Removal callbacks and clear() keep that lookup in step with the map.
 */
package com.kk.tracker.mapsdk.map.amap

import app.log.withTag
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition as AMapCameraPosition
import com.amap.api.maps.model.LatLng as AMapLatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.kk.tracker.mapsdk.map.CommonMap
import com.kk.tracker.mapsdk.map.Projection2
import com.kk.tracker.mapsdk.map.UiSettings2
import com.kk.tracker.mapsdk.map.amap.callback.MarkerRemoveListener
import com.kk.tracker.mapsdk.map.amap.cameraswitch.CameraPositionConverter
import com.kk.tracker.mapsdk.map.amap.cameraswitch.CameraUpdateConverter
import com.kk.tracker.mapsdk.map.amap.cameraswitch.LatLngConverter
import com.kk.tracker.mapsdk.map.amap.cameraswitch.OptionsConverter
import com.kk.tracker.mapsdk.map.amap.cameraswitch.OverlayFactory
import com.kk.tracker.mapsdk.map.model.CameraPosition2
import com.kk.tracker.mapsdk.map.model.CameraUpdate2
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerOptions2
import java.util.HashMap

internal class AMapAdapter(private val aMap: AMap) : CommonMap {
    companion object {
        private val TAG = "MapSDK-${AMapAdapter::class.java.simpleName}"
    }

   private var uiSettings : UiSettings2? = null
    /**
     * Nothing in this class adds entries here; it is only emptied by clear().
     */
    private val polylines = HashMap<Polyline, Any>()
    /**
     * Keyed by the AMap marker, valued with the wrapper returned from addMarker, so click lookups
     * give callers the same object they hold.
     */
    private val markers = HashMap<Marker, MapMarker>()

    override fun moveCamera(cameraUpdate: CameraUpdate2) {
        val amapCameraUpdate = CameraUpdateConverter.toAmapCameraUpdate(cameraUpdate)
        // A null conversion result is skipped silently, so the camera does not move.
        if (amapCameraUpdate != null) aMap.moveCamera(amapCameraUpdate)
    }

    override fun setTrafficEnabled(enable: Boolean) {
        aMap.isTrafficEnabled = enable
    }

    /**
     * options.position must be set: the !! throws NullPointerException before the marker is
     * recorded, though the AMap marker has already been added by then.
     */
    override fun addMarker(options: MarkerOptions2): MapMarker {
        val markerOptions = OptionsConverter.toMarkerOptions(options)
        val amapMarker = aMap.addMarker(markerOptions)
        // The removal listener is passed in so that removing the wrapper also drops its entry from
        // markers.
        val commonMarker = OverlayFactory.createMarkerOverlay(amapMarker, options.position!!, markerRemovedListener)
        commonMarker.setExtraData(options.extraInfo)
        markers[amapMarker] = commonMarker
        return commonMarker
    }

    override fun clear() {
        aMap.clear()
        // Both lookups are emptied together with the map; otherwise stale AMap markers would stay
        // as keys.
        markers.clear()
        polylines.clear()
    }

    override fun setOnMapLoadedListener(listener: CommonMap.OnMapLoadedListener?) {
        // A wrapper is always installed even when listener is null; it then does nothing, and it
        // replaces any listener set before.
        aMap.setOnMapLoadedListener(MapLoadedListener(listener))
    }

    override fun setOnMapGestureListener(listener: CommonMap.OnMapGestureListener?) {
        // Gesture events are built on AMap's camera-change callbacks rather than on touch events.
        aMap.setOnCameraChangeListener(CameraChangeListener(listener))
    }

    override fun animateCamera(cameraUpdate: CameraUpdate2) {
        val amapCameraUpdate = CameraUpdateConverter.toAmapCameraUpdate(cameraUpdate)
        // The move is animated over 300 ms with no completion callback, and a null conversion is
        // skipped like in moveCamera.
        if (amapCameraUpdate != null) aMap.animateCamera(amapCameraUpdate, 300, null)
    }

    override fun getCameraPosition(): CameraPosition2 {
        return CameraPositionConverter.toRawCameraPosition(aMap.cameraPosition)
    }

    override fun getProjection(): Projection2 {
        return AMapProjection(aMap.projection)
    }

    override fun getUiSettings(): UiSettings2 {
        // Created once and cached, so every call returns the same AMapUiSettings instance.
        if (uiSettings == null) {
            uiSettings = AMapUiSettings(aMap.uiSettings)
        }
        return uiSettings!!
    }

    override fun setOnMapClickListener(listener: CommonMap.OnMapClickListener?) {
        aMap.setOnMapClickListener(MapClickListener(listener))
    }

    override fun addCircle(options: CircleOptions2): Circle2 {
        val circleOptions = OptionsConverter.toCircleOptions(options)
        val amapCircle = aMap.addCircle(circleOptions)
        val commonCircle = OverlayFactory.createCircleOverlay(amapCircle, options.center!!)
        commonCircle.setExtraData(options.extraInfo)
        return commonCircle
    }

    override fun setOnMarkerClickListener(listener: CommonMap.OnMarkerClickListener?) {
        // The lambda's last expression is its result: false when there is no listener or no mapped
        // marker, so the click is not reported as consumed.
        aMap.setOnMarkerClickListener {
            var consumed = false
            if (listener != null) {
                // A miss means the marker was not added through addMarker or its entry was already
                // removed.
                val commonMarker = markers[it]
                if (commonMarker != null) {
                    consumed = listener.onMarkerClick(commonMarker)
                } else {
                    TAG.withTag().error("No mapping CommonMarker for AMapMarker, must something wrong", null)
                }
            }
            consumed
        }
    }

    override fun setOnMapLongClickListener(listener: CommonMap.OnMapLongClickListener?) {
        aMap.setOnMapLongClickListener(MapLongClickListener(listener))
    }

    override fun setIndoorEnabled(enabled: Boolean) {
        aMap.showIndoorMap(enabled)
    }

    /**
     * Each of these nested wrappers holds a possibly null listener and drops callbacks when it or
     * the AMap argument is null.
     */
    private class MapLongClickListener(private val listener: CommonMap.OnMapLongClickListener?) : AMap.OnMapLongClickListener {
        override fun onMapLongClick(amapLatLng: AMapLatLng?) {
            if (amapLatLng != null && listener != null) {
                // Coordinates are converted back into this module's LatLng type before reaching
                // the listener.
                val latLng = LatLngConverter.toRawLatLng(amapLatLng)
                listener.onMapLongClick(latLng);
            }
        }
    }

    private class MapClickListener(private val listener: CommonMap.OnMapClickListener?) : AMap.OnMapClickListener {
        override fun onMapClick(amapLatLng: AMapLatLng?) {
            if (amapLatLng != null && listener != null) {
                val latLng = LatLngConverter.toRawLatLng(amapLatLng)
                listener.onMapClick(latLng);
            }
        }
    }

    private class CameraChangeListener(private val listener: CommonMap.OnMapGestureListener?) : AMap.OnCameraChangeListener {
        override fun onCameraChange(position: AMapCameraPosition?) {
            // Every camera change becomes onGestureStart and every finished change becomes
            // onGestureEnd; the position is ignored.
            if (listener != null) listener.onGestureStart()
        }

        override fun onCameraChangeFinish(position: AMapCameraPosition?) {
            if (listener != null) listener.onGestureEnd()
        }

    }


    private class MapLoadedListener(private val listener: CommonMap.OnMapLoadedListener?) :
        AMap.OnMapLoadedListener {
        override fun onMapLoaded() {
            if (listener != null) listener.onMapLoaded()
        }
    }

    // Keeps the marker mapping in sync when a marker is removed
    private val markerRemovedListener = object : MarkerRemoveListener {
        override fun onMarkerRemoved(amapMarker: Marker) {
            markers.remove(amapMarker)
        }
    }
}
