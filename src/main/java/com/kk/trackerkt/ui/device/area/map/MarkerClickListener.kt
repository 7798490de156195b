/*
 * Answers every marker tap on the map with true, whatever marker was tapped.
 */
package com.kk.trackerkt.ui.device.area.map

import com.kk.tracker.mapsdk.map.CommonMap
import com.kk.tracker.mapsdk.map.model.MapMarker

class MarkerClickListener : CommonMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: MapMarker): Boolean {
        return true
    }
}
