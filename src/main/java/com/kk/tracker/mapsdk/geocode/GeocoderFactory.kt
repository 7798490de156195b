/*
 * Hands callers the platform geocoder wrapped in GeocoderWrapper, so every geocoder created here
 * uses the shared result cache.
 */
package com.kk.tracker.mapsdk.geocode

import android.content.Context

/**
 * 地图定位器工厂
 */
object GeocoderFactory {
    fun createGeocoder(context: Context): Geocoder = GeocoderWrapper(PlatformGeocoderFactory.createPlatformGeocoder(context))
}
