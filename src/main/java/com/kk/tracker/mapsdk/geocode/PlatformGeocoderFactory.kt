/*
 * Picks the concrete Geocoder, and returns an AMapGeocoder for every context.
 */
package com.kk.tracker.mapsdk.geocode

import android.content.Context
import com.kk.tracker.mapsdk.geocode.impl.AMapGeocoder

/**
 * 获取平台合适的地图定位工厂
 */
internal object PlatformGeocoderFactory {
    fun createPlatformGeocoder(context: Context): Geocoder {
        return AMapGeocoder(context)
    }
}
