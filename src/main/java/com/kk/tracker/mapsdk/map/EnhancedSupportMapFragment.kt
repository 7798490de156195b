/*
 * Hosts an SDK map fragment as a child and hands callers a CommonMap that also manages info
 * windows. onCreateView creates the InfoWindowController for the root container before attaching
 * the child map, because onMapReady dereferences that controller when it wraps the delivered map
 * in ListenerMap. The wrapped map reaches the caller through getMapAsync, whether the caller
 * registers before or after the map is ready.
 */
package com.kk.tracker.mapsdk.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.core.R
import app.device.probe.FragmentUtils
import app.log.withTag

/**
 * 承载子地图 Fragment 并管理 InfoWindow 的地图 Fragment。
 */
class EnhancedSupportMapFragment : Fragment(), MapFragment2, MapReadyCallback {

    private var mapView: MapView? = null
    private var commonMap: CommonMap? = null
    private var callback: MapReadyCallback? = null
    private var infoWindowController: InfoWindowController? = null
    /**
     * True between onMapReady and onDestroyView. It gates notifyCallback, so a callback registered
     * after the view is destroyed is not handed the old map.
     */
    private var mapReady = false

    override val fragment: Fragment get() = this

    private fun initContainer(root: View) {
        // The inflated layout's root must be a FrameLayout, or this cast throws.
        val container = root as FrameLayout
        infoWindowController = InfoWindowController(childFragmentManager, container)
    }

    private fun attachMapFragment() {
        val fragment = MapFragmentFactory.createAMapFragment()
        val supportFragment = fragment.fragment
        fragment.getMapAsync(this)
        FragmentUtils.replaceFragment(
            childFragmentManager,
            supportFragment,
            R.id.mapsdk_fragment_container
        )
    }

    override fun onMapReady(mapView: MapView, commonMap: CommonMap) {
        val controller = infoWindowController!!
        val wrappedMap = ListenerMap(commonMap, controller)
        this.mapView = mapView
        this.commonMap = wrappedMap
        controller.attachTo(wrappedMap)

        mapReady = true
        notifyCallback()
    }

    /**
     * Fires only once both a map and a callback exist, so whichever of onMapReady and getMapAsync
     * comes second triggers delivery. Each later call of either one fires it again.
     */
    @Synchronized
    private fun notifyCallback() {
        if (mapReady && callback != null) {
            callback!!.onMapReady(mapView!!, commonMap!!)
        }
    }

    override fun getMapAsync(callback: MapReadyCallback) {
        this.callback = callback
        notifyCallback()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        withTag(TAG).debug(
            "onCreate: %s [%x]",
            javaClass.simpleName,
            System.identityHashCode(this)
        )
        // Clears any child fragment in the map container, such as one restored from saved state,
        // before onCreateView attaches a new one.
        FragmentUtils.removeFragmentById(childFragmentManager, R.id.mapsdk_fragment_container)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.mapsdk_fragment_enhanced_support_map, container, false
        )
        initContainer(root)
        attachMapFragment()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        withTag(TAG).debug(
            "onDestroy: %s [%x]",
            javaClass.simpleName,
            System.identityHashCode(this)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        withTag(TAG).debug(
            "onDestroyView: %s [%x]",
            javaClass.simpleName,
            System.identityHashCode(this)
        )
        // Releases the controller tied to the old view. A recreated view gets a new controller and
        // a new map, and onMapReady then notifies the same stored callback again.
        if (infoWindowController != null) {
            infoWindowController!!.release()
        }
        mapReady = false
    }

    override fun onResume() {
        super.onResume()
        withTag(TAG).debug(
            "onResume: %s [%x]",
            javaClass.simpleName,
            System.identityHashCode(this)
        )
    }

    override fun onStop() {
        super.onStop()
        withTag(TAG).debug(
            "onStop: %s [%x]",
            javaClass.simpleName,
            System.identityHashCode(this)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withTag(TAG).debug(
            "onViewCreated: %s [%x]",
            javaClass.simpleName,
            System.identityHashCode(this)
        )
    }

    companion object Factory {
        private val TAG = "MapSDK-" + EnhancedSupportMapFragment::class.java.simpleName
        fun newInstance(): EnhancedSupportMapFragment = EnhancedSupportMapFragment()
    }
}
