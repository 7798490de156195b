package com.kk.tracker.mapsdk.map.model

import com.kk.tracker.mapsdk.map.model.CameraUpdate2.CameraUpdateType

/**
 * Makes camera changes for CommonMap.moveCamera / animateCamera.
 */
object CameraUpdates {
    /** Centres the camera on the point, keeping the zoom. */
    fun moveTo(latLng: LatLng2) = CameraUpdate2(CameraUpdateType.newLatLng, latLng = latLng)

    fun newLatLngZoom(latLng: LatLng2, zoom: Float) =
        CameraUpdate2(CameraUpdateType.newLatLngZoom, latLng = latLng, zoom = zoom)

    /** Shows the bounds, kept padding pixels from the map's edges. */
    fun newLatLngBounds(bounds: RawLatLngBounds, padding: Int) =
        CameraUpdate2(CameraUpdateType.newLatLngBoundsWithPadding, latLngBounds = bounds, padding = padding)

    fun zoomTo(zoom: Float) = CameraUpdate2(CameraUpdateType.zoomTo, zoom = zoom)
}
