/*
 * Wraps an AMap location, possibly null, in an AmapLocationAdapter so it can be read as
 * LocationInfo, passing the conversion flag through unchanged.
 */
package map.location.amap

import com.amap.api.location.AMapLocation
import map.location.model.LocationInfo

/**
 * Factory to create LocationInfo from AMapLocation
 */
object LocationAdapterFactory {
    fun createLocation(location: AMapLocation?, shouldConvert: Boolean): LocationInfo {
        return AmapLocationAdapter(location, shouldConvert)
    }
}
