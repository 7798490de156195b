package com.kk.tracker.mapsdk.map.model

/**
 * The smallest latitude/longitude box (WGS-84) around some points.
 */
class RawLatLngBounds(val southwest: LatLng2, val northeast: LatLng2) {
    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(latLng: LatLng2): Builder {
            south = minOf(south, latLng.latitude)
            north = maxOf(north, latLng.latitude)
            west = minOf(west, latLng.longitude)
            east = maxOf(east, latLng.longitude)
            return this
        }

        /** At least one point must have been included. */
        fun build() = RawLatLngBounds(LatLng2(south, west), LatLng2(north, east))
    }
}
