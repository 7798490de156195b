/*
 * Contract for a location source: set options, register a listener for fixes, start and stop
 * updates, and query the last known location.
 */
package app.location

import map.location.model.LocationInfo

interface LocationClient {
    fun unregisterListener(listener: LocationListener)

    fun setOption(locationOption: LocationOption)

    fun registerListener(listener: LocationListener)

    fun getLastKnownLocation(): LocationInfo?

    fun startLocation()

    fun stopLocation()

    interface LocationListener {
        fun onLocationChanged(location: LocationInfo)
    }
}
