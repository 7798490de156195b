/*
 * Adapts the AMap location SDK to LocationClient and adds a GPS-first filter. setOption passes the
 * settings to the SDK and keeps them for the filter, and startLocation records the start time. The
 * listener built in registerListener converts each AMap fix to LocationInfo and then either drops
 * it or forwards it. setOption must run before the first fix arrives, because the listener reads
 * the stored option with !!.
 */
package app.location.amap

import android.Manifest.permission
import android.content.Context
import android.os.SystemClock
import androidx.annotation.RequiresPermission
import app.device.probe.LocationUtils
import app.location.LocationClient
import app.location.LocationOption
import app.log.withTag
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import map.location.amap.LocationAdapterFactory
import map.location.model.LocationInfo

internal class AMapLocationClientImpl(private val context: Context) : LocationClient {
    companion object {
        private val TAG = "MapSDK-${AMapLocationClientImpl::class.java.simpleName}"
    }

    private val client: AMapLocationClient = AMapLocationClient(context)
    private var locationOption: LocationOption? = null
    private var locationListener: AMapLocationListener? = null
    private var externalListener: LocationClient.LocationListener? = null

    /**
     * Elapsed-realtime milliseconds at the last startLocation; it stays 0 until startLocation
     * runs, which makes the deadline only the timeout after boot.
     */
    private var startTime = 0L

    /**
     * Only the listener currently held can unregister; other listeners are ignored silently.
     */
    override fun unregisterListener(listener: LocationClient.LocationListener) {
        if (externalListener == listener) {
            client.unRegisterLocationListener(locationListener)
            locationListener = null
            externalListener = null
        }
    }

    override fun setOption(locationOption: LocationOption) {
        // The enabled flag is not sent to the SDK; it only gates the GPS-first filter below.
        client.setLocationOption(AMapOptionMapper.toAMapOption(locationOption))
        this.locationOption = locationOption
    }

    override fun registerListener(listener: LocationClient.LocationListener) {
        if (externalListener == listener) {
            TAG.withTag().debug("locationListener is already registered")
            return
        }
        externalListener = listener

        // A new SDK listener is created for each registration; it captures this listener argument,
        // not the field.
        locationListener = AMapLocationListener { amapLocation ->
            if (null == amapLocation) {
                TAG.withTag().debug("AMapLocation is null")
                return@AMapLocationListener
            } else {
                TAG.withTag().debug(
                    "AMap errorCode = %d, locType = %d, (%f, %f), accuracy = %f",
                    amapLocation.errorCode,
                    amapLocation.locationType,
                    amapLocation.latitude,
                    amapLocation.longitude,
                    amapLocation.accuracy
                )
            }

            val locationInfo = LocationAdapterFactory.createLocation(amapLocation, true)
            val locationOption = this.locationOption!!
            // Non-GPS fixes are held back only when the option is enabled, GPS-first is on and the
            // GPS provider is enabled; every other case forwards the fix.
            if (locationOption.enabled) {
                if (locationOption.gpsFirst) {
                    TAG.withTag().debug(
                        "GPS first, locationType = %d, ready to check GPS Provider",
                        locationInfo.locationCode
                    )

                    val isGpsProviderEnabled = LocationUtils.isGpsProviderEnabled(context)
                    if (isGpsProviderEnabled) {
                        TAG.withTag().debug("GPS first, GPS Provider is enabled")
                        if (locationInfo.locationCode != AMapLocation.LOCATION_TYPE_GPS) {
                            val endTime = startTime + locationOption.gpsFirstTimeout

                            // Example: if started at 100,000 ms with a 10,000 ms timeout, non-GPS
                            // fixes before 110,000 are dropped and the first one after that is
                            // forwarded.
                            if (SystemClock.elapsedRealtime() < endTime) {
                                TAG.withTag().debug("GPS first, continue waiting for GPS")
                                return@AMapLocationListener
                            } else {
                                TAG.withTag()
                                    .debug("GPS first, wait for GPS timeout, callback")
                            }
                        } else {
                            TAG.withTag().debug("GPS first, get GPS successfully, callback")
                        }
                    } else {
                        TAG.withTag().debug("GPS first, GPS Provider is disabled, callback")
                    }
                }
            }

            listener.onLocationChanged(locationInfo)
        }

        client.setLocationListener(locationListener)
    }

    @RequiresPermission(permission.ACCESS_FINE_LOCATION)
    override fun getLastKnownLocation(): LocationInfo? {
        // Returns null when the SDK has no cached fix.
        val aMapLocation = client.lastKnownLocation ?: return null

        return LocationAdapterFactory.createLocation(aMapLocation, true)
    }

    override fun startLocation() {
        TAG.withTag().debug("startLocation")
        // Set before the SDK starts, so the first fix is measured against this start.
        startTime = SystemClock.elapsedRealtime()
        client.startLocation()
    }

    override fun stopLocation() {
        TAG.withTag().debug("stopLocation")
        client.stopLocation()
    }
}
