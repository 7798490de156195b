/*
 * Makes a snapshot of a GeocodeResult for caching. copyResult reads each property once and stores
 * it in a private implementation made only of vals. The cached entry therefore keeps the values
 * seen at copy time, whatever the source object does later.
 */
package com.kk.tracker.mapsdk.geocode

import com.kk.tracker.mapsdk.geocode.model.GeocodeResult

/**
 * IReverseGeocodeResult的拷贝
 */
internal object GeocodeResultCopier {

    private class CopiedGeocodeResult(
        override val resultCode: Int,
        override val latitude: Double,
        override val longitude: Double,
        override val country: String?,
        override val province: String?,
        override val city: String?,
        override val district: String?,
        override val streetAddress: String?,
        override val formattedAddress: String?,
        override val displayName: String?
    ) : GeocodeResult

    fun copyResult(result: GeocodeResult): GeocodeResult {
        return CopiedGeocodeResult(
            result.resultCode,
            result.latitude,
            result.longitude,
            result.country,
            result.province,
            result.city,
            result.district,
            result.streetAddress,
            result.formattedAddress,
            result.displayName
        )
    }
}
