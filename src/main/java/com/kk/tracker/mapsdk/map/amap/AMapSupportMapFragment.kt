/*
 * Adapts the AMap SupportMapFragment to MapFragment2 and delivers the map only when a callback is
 * registered and the fragment view exists. getMapAsync and onViewCreated each try notifyMapReady,
 * so delivery happens on whichever comes last. onDestroyView clears the flag, so nothing is
 * delivered without a view. The other lifecycle overrides only log, tagging each line with the
 * instance's identity hash in hex.
 */
package com.kk.tracker.mapsdk.map.amap

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.log.withTag
import com.amap.api.maps.SupportMapFragment
import com.kk.tracker.mapsdk.map.MapFragment2
import com.kk.tracker.mapsdk.map.MapReadyCallback

class AMapSupportMapFragment() : SupportMapFragment(), MapFragment2 {
    /**
     * True between onViewCreated and onDestroyView; delivery requires it together with a callback.
     */
    private var viewCreated = false
    /**
     * The callback is kept after delivery, so a recreated view triggers it again.
     */
    private var callback: MapReadyCallback? = null

    override fun getMapAsync(callback: MapReadyCallback) {
        this.callback = callback
        notifyMapReady()
    }

    override val fragment: Fragment
        get() = this

    @Synchronized
    private fun notifyMapReady() {
        val callback = this.callback
        if (viewCreated && callback != null) {
            // Each delivery builds new AMapViewWrapper and AMapAdapter instances; the view is
            // non-null here because the flag is only set in onViewCreated.
            val mapView = AMapViewWrapper(view!!)
            val commonMap = AMapAdapter(map)
            callback.onMapReady(mapView, commonMap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        withTag(TAG).debug("onCreate: %s [%x]", javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        withTag(TAG).debug("onDestroy: %s [%x]", javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onResume() {
        super.onResume()
        withTag(TAG).debug("onResume: %s [%x]", javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onStop() {
        super.onStop()
        withTag(TAG).debug("onStop: %s [%x]", javaClass.simpleName, System.identityHashCode(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withTag(TAG).debug("onViewCreated: %s [%x]", javaClass.simpleName, System.identityHashCode(this))
        viewCreated = true
        notifyMapReady()
    }

    override fun onDestroyView() {
        // The flag is cleared first, before the superclass tears the view down.
        viewCreated = false
        super.onDestroyView()
        withTag(TAG).debug("onDestroyView: %s [%x]", javaClass.simpleName, System.identityHashCode(this))
    }

    companion object {
        private val TAG = "MapSDK-${AMapSupportMapFragment::class.java.simpleName}"

        fun create() = AMapSupportMapFragment()
    }
}
