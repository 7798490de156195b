/*
 * Minimal view abstraction that exposes only the map view's height.
 */
package com.kk.tracker.mapsdk.map

interface MapView {
    val height: Int
}
