/*
 * Adapts an optional SDK RegeocodeAddress to GeocodeResult, and each plain field reads straight
 * through to the address, giving null when the address is absent. displayName takes the first
 * usable label from the first POI, the formatted address and the street address, in that order,
 * and caches it once found.
 */
package com.kk.tracker.mapsdk.geocode.impl.result

import com.amap.api.services.geocoder.RegeocodeAddress
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult

class ReverseGeocodeResult(
    override val latitude: Double,
    override val longitude: Double,
    private val address: RegeocodeAddress?,
    private val success: Boolean
) : GeocodeResult {

    /**
     * Stays null until displayName finds a value. If every fallback is null it stays null, and the
     * lookup repeats on each read.
     */
    private var cachedName: String? = null

    /**
     * 1 on success and 0 otherwise, which is the value GeocodeResult.isValid compares against.
     */
    override val resultCode: Int
        get() = if (success) 1 else 0

    override val province: String?
        get() = address?.province

    override val city: String?
        get() = address?.city

    override val district: String?
        get() = address?.district

    override val streetAddress: String?
        get() {
            // Street and number are joined with no separator, so street "Main St" with number "12"
            // gives "Main St12".
            val streetNumber = address?.streetNumber
            return if (streetNumber != null) {
                "${streetNumber.street}${streetNumber.number}"
            } else null
        }

    override val formattedAddress: String?
        get() = address?.formatAddress

    override val country: String?
        get() = address?.country

    override val displayName: String?
        get() {
            if (cachedName == null) {
                var name = address?.pois?.let { pois ->
                    if (pois.isNotEmpty()) {
                        val firstPoi = pois[0]
                        // 交换东西南北
                        var directionName = firstPoi.direction ?: ""
                        if (directionName.contains("东")) {
                            directionName = directionName.replace("东".toRegex(), "西")
                        } else if (directionName.contains("西")) {
                            directionName = directionName.replace("西".toRegex(), "东")
                        }
                        if (directionName.contains("南")) {
                            directionName = directionName.replace("南".toRegex(), "北")
                        } else if (directionName.contains("北")) {
                            directionName = directionName.replace("北".toRegex(), "南")
                        }

                        // Example: title "A" with direction "东北" becomes "A西南", and a distance of
                        // 30 makes it "A西南30米". A distance of 0 or less adds nothing. Each axis is
                        // checked once, so at most one of 东/西 and one of 南/北 is swapped.
                        var displayName = firstPoi.title + directionName
                        if (firstPoi.distance > 0) {
                            // poiItem.distance 为 Int，无需格式化即可直接拼接
                            displayName += firstPoi.distance.toString() + "米"
                        }
                        displayName
                    } else null
                }

                if (name.isNullOrEmpty()) {
                    name = address?.formatAddress
                }

                cachedName = if (name.isNullOrEmpty()) streetAddress else name
            }
            return cachedName
        }

}
