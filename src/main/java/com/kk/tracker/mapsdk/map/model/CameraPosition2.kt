package com.kk.tracker.mapsdk.map.model

/**
 * Where the camera looks (WGS-84), with its zoom level, tilt and bearing in degrees.
 */
class CameraPosition2(
    val target: LatLng2,
    val zoom: Float,
    val tilt: Float,
    val bearing: Float
) {
    class CameraPositionBuilder {
        private lateinit var target: LatLng2
        private var zoom = 0f
        private var tilt = 0f
        private var bearing = 0f

        fun target(target: LatLng2) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun tilt(tilt: Float) = apply { this.tilt = tilt }

        fun bearing(bearing: Float) = apply { this.bearing = bearing }

        /** The target must have been set. */
        fun build() = CameraPosition2(target, zoom, tilt, bearing)
    }
}
