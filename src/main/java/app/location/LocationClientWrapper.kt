/*
 * Decorates another LocationClient so that valid fixes are saved to LastLocationCache, and a
 * missing last-known location is served from that cache. It registers one internal listener with
 * the inner client and forwards each fix to the single external listener it holds. Other calls
 * pass straight through. AppContext.init must have run before fixes arrive or the cache is read.
 */
package app.location

import app.core.AppContext
import app.log.withTag
import map.location.model.LocationInfo

class LocationClientWrapper(private val client: LocationClient) : LocationClient {
    companion object {
        private val TAG = "MapSDK-${LocationClientWrapper::class.java.simpleName}"
    }

    private val internalListener = object : LocationClient.LocationListener {
        override fun onLocationChanged(location: LocationInfo) {
            // Store location info
            if (location.isValid) {
                LastLocationCache.saveLastLocation(AppContext.getContext(), location);
            }

            // Callback location info
            externalListener?.onLocationChanged(location)
        }
    }
    private var externalListener: LocationClient.LocationListener? = null

    /**
     * Only the listener currently held can unregister; any other listener logs a warning and
     * updates keep flowing.
     */
    override fun unregisterListener(listener: LocationClient.LocationListener) {
        if (externalListener == listener) {
            client.unregisterListener(internalListener)
            externalListener = null
        } else {
            TAG.withTag().warn("locationListener is not registered, so can't unregister")
        }
    }

    override fun setOption(locationOption: LocationOption) {
        client.setOption(locationOption)
    }

    /**
     * Registering a different listener replaces the current one; the inner client is handed the
     * same internal listener again.
     */
    override fun registerListener(listener: LocationClient.LocationListener) {
        if (externalListener == listener) {
            TAG.withTag().debug("locationListener is already registered")
            return
        }
        externalListener = listener

        client.registerListener(internalListener)
    }

    override fun getLastKnownLocation(): LocationInfo? {
        // The inner client's fix wins; the saved cache is consulted only when the inner client has
        // none.
        var lastKnowLocation: LocationInfo? = client.getLastKnownLocation()
        if (null == lastKnowLocation) {
            TAG.withTag().debug("getLastKnownLocation, location is null, get it from local cache")
            lastKnowLocation = LastLocationCache.loadLastLocation(AppContext.getContext())
            if (null == lastKnowLocation) {
                TAG.withTag().debug("getLastKnownLocation, location from local cache is null")
            }
        }

        lastKnowLocation?.let {
            TAG.withTag().debug(
                "getLastKnownLocation, locationType = %d, latitude = %f, longitude = %f, address = %s, city = %s, accuracy = %s",
                it.locationCode,
                it.latitude,
                it.longitude,
                it.address.toString(),
                it.city.toString(),
                it.accuracy
            )
        }

        return lastKnowLocation
    }

    override fun startLocation() {
        client.startLocation()
    }

    override fun stopLocation() {
        client.stopLocation()
    }
}
