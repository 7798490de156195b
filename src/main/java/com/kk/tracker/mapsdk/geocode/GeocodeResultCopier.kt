package com.kk.tracker.mapsdk.geocode

import com.kk.tracker.mapsdk.geocode.model.GeocodeResult

/**
 * IReverseGeocodeResult的拷贝
 */
internal object GeocodeResultCopier {

    /**
     * Holds plain values read once, so a cached result does not depend on the source object
     * afterwards.
     */
    private class CopiedGeocodeResult(
        private val resultCode: Int,
        private val latitude: Double,
        private val longitude: Double,
        private val country: String,
        private val province: String,
        private val city: String,
        private val district: String,
        private val streetAddress: String,
        private val formattedAddress: String,
        private val displayName: String
    ) : GeocodeResult {

        override fun getResultCode(): Int {
            return resultCode
        }

        override fun getLatitude(): Double {
            return latitude
        }

        override fun getLongitude(): Double {
            return longitude
        }

        override fun getCountry(): String {
            return country
        }

        override fun getProvince(): String {
            return province
        }

        override fun getCity(): String {
            return city
        }

        override fun getDistrict(): String {
            return district
        }

        override fun getStreetAddress(): String {
            return streetAddress
        }

        override fun getFormattedAddress(): String {
            return formattedAddress
        }

        override fun getDisplayName(): String {
            return displayName
        }

    }

    /**
     * Every getter is read once at copy time. Later changes to the source result are not seen by
     * the copy.
     */
    fun copyResult(result: GeocodeResult): GeocodeResult {
        return CopiedGeocodeResult(
            result.getResultCode(),
            result.getLatitude(),
            result.getLongitude(),
            result.getCountry(),
            result.getProvince(),
            result.getCity(),
            result.getDistrict(),
            result.getStreetAddress(),
            result.getFormattedAddress(),
            result.getDisplayName()
        )
    }
}
