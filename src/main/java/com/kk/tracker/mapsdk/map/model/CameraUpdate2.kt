package com.kk.tracker.mapsdk.map.model

import android.graphics.Point

/**
 * A camera change, made by [CameraUpdates]. Only the fields its [type] reads are set; zoom is an
 * absolute level for zoomTo and newLatLngZoom, and a step for zoomBy.
 */
class CameraUpdate2(
    val type: CameraUpdateType,
    val cameraPosition: CameraPosition2? = null,
    val latLng: LatLng2? = null,
    val latLngBounds: RawLatLngBounds? = null,
    val padding: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val zoom: Float = 0f,
    val scrollX: Float = 0f,
    val scrollY: Float = 0f,
    val focus: Point? = null
) {
    enum class CameraUpdateType {
        newCameraPosition, newLatLng, newLatLngBoundsWithPadding, newLatLngBoundsWithSize, newLatLngZoom,
        scrollBy, zoomBy, zoomByPoint, zoomIn, zoomOut, zoomTo, none
    }
}
