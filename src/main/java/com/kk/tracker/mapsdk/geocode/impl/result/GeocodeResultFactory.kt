/*
 * Single construction point for GeocodeResult, building a ReverseGeocodeResult from the
 * coordinates, the optional SDK address and the success flag.
 */
package com.kk.tracker.mapsdk.geocode.impl.result

import com.amap.api.services.geocoder.RegeocodeAddress
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult

object GeocodeResultFactory {
    fun create(
        latitude: Double,
        longitude: Double,
        geocodeAddress: RegeocodeAddress?,
        success: Boolean
    ): GeocodeResult =
        ReverseGeocodeResult(latitude, longitude, geocodeAddress, success)

}
