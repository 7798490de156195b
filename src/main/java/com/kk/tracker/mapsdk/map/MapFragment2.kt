/*
 * Common contract for a map fragment: the hosted Fragment plus asynchronous map delivery.
 */
package com.kk.tracker.mapsdk.map

import androidx.fragment.app.Fragment

interface MapFragment2 {
    fun getMapAsync(callback: MapReadyCallback)
    val fragment: Fragment
}
