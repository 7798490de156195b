/*
 * Copies GPS-first, its timeout, the interval and the address flag onto a new AMap option; the
 * enabled flag is not carried over.
 */
package app.location.amap

import app.location.LocationOption
import com.amap.api.location.AMapLocationClientOption

internal object AMapOptionMapper {
    fun toAMapOption(option: LocationOption): AMapLocationClientOption {
        return AMapLocationClientOption()
            .setGpsFirst(option.gpsFirst)
            .setGpsFirstTimeout(option.gpsFirstTimeout)
            .setInterval(option.interval)
            .setNeedAddress(option.needAddress)
    }
}
