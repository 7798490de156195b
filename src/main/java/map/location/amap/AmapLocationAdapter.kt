/*
 * Adapts one AMap location fix, which may be null, to LocationInfo. locationCode maps AMap's
 * errorCode and locationType onto the LocationInfo status constants. Both coordinate getters run
 * convertCoordinates before returning a cached WGS-84 field. With shouldConvert false, the code is
 * always GPS_NO_LOCATION and the coordinates stay at Double.MAX_VALUE.
 */
package map.location.amap

import app.log.withTag
import com.amap.api.location.AMapLocation
import app.geo.coords.CoordTransform
import map.location.model.LocationInfo

class AmapLocationAdapter(
    private val location: AMapLocation?,
    private val shouldConvert: Boolean
) : LocationInfo {
    /**
     * Double.MAX_VALUE stays as the result until convertCoordinates assigns real values; it does
     * so only when shouldConvert is true, there is a location and the isInChina check fails.
     */
    private var gpsLongitude: Double = Double.MAX_VALUE
    private var gpsLatitude: Double = Double.MAX_VALUE

    /**
     * Runs on every coordinate read. The isInChina test takes the stored fields, not the
     * location's own values, so once the fields are set, later reads test those values.
     */
    private fun convertCoordinates() {
        if (shouldConvert && location != null && !CoordTransform.isInChina(gpsLatitude, gpsLongitude)) {
            if ("WGS84" == location.coordType) {
                gpsLatitude = location.latitude
                gpsLongitude = location.longitude
            } else {
                // Any coordType other than WGS84 is treated as GCJ-02; result[0] is the latitude
                // and result[1] the longitude.
                val result = CoordTransform.gcj02ToWgs84(location.latitude, location.longitude)
                gpsLatitude = result[0]
                gpsLongitude = result[1]
                withTag(LOG_TAG).debug(
                    "Convert AMapLocation(%f, %f) to GpsLocation(%f, %f)",
                    location.latitude, location.longitude,
                    gpsLatitude, gpsLongitude
                )
            }
        }
    }

    override val locationCode: Int
        get() {
            // A null location or a non-zero errorCode gives GPS_NO_LOCATION. Otherwise
            // locationType 5, for example, becomes WIFI_LOCATION_SUCCESS, while 7 falls through to
            // GPS_NO_LOCATION.
            return if (shouldConvert && location != null && location.errorCode == 0) {
                when (location.locationType) {
                    1 -> LocationInfo.GPS_LOCATION_SUCCESS
                    2, 5, 6 -> LocationInfo.WIFI_LOCATION_SUCCESS
                    4, 9 -> LocationInfo.BAIDU_LOCATION_SUCCESS
                    8 -> LocationInfo.CACHE_LOCATION_SUCCESS
                    else -> LocationInfo.GPS_NO_LOCATION
                }
            } else LocationInfo.GPS_NO_LOCATION
        }

    override val longitude: Double
        get() {
            convertCoordinates()
            return gpsLongitude
        }

    override val city: String?
        get() {
            return location?.city
        }

    override val address: String?
        get() {
            return location?.address
        }

    override val latitude: Double
        get() {
            convertCoordinates()
            return gpsLatitude
        }

    override val accuracy: Float
        get() {
            // A null location reports an accuracy of 0.
            return location?.accuracy ?: 0f
        }

    companion object {
        private val LOG_TAG = "MapSDK-${AmapLocationAdapter::class.java.simpleName}"
    }
}
