/*
 * Maps a distance to a zoom level by exact match against a fixed table, with larger distances
 * giving smaller zooms.
 */
package com.kk.tracker.mapsdk.map

object ZoomLevelConverter {
    fun zoomForDistance(distance: Int): Float {
        // Only the listed values match: 100 gives 16, but 50 or 150 fall through to 17.
        return when (distance) {
            5 -> 20.0f
            10 -> 19.0f
            20 -> 18.0f
            100 -> 16.0f
            200 -> 15.0f
            500 -> 14.0f
            1000 -> 13.0f
            2000 -> 12.0f
            5000 -> 11.0f
            10000 -> 10.0f
            20000 -> 9.0f
            25000 -> 8.0f
            50000 -> 7.0f
            100000 -> 6.0f
            200000 -> 5.0f
            500000 -> 4.0f
            1000000 -> 3.0f
            2000000 -> 2.0f
            else -> 17.0f
        }
    }

}
