/*
 * Chooses between the enhanced fragment, wrapped in DefaultMapFragment for preset settings and
 * camera, and the unwrapped AMap fragment.
 */
package com.kk.tracker.mapsdk.map

object MapFragmentFactory {
    @JvmStatic
    fun createEnhancedFragment(): MapFragment2 {
        val fragment = EnhancedSupportMapFragment.newInstance()
        return DefaultMapFragment(fragment)
    }

    fun createAMapFragment(): MapFragment2 {
        return AMapFragmentFactory.createFragment()
    }
}
