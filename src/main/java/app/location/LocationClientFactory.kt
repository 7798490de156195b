/*
 * Builds the app's location client: an AMap client set to GPS-first without addresses, with the
 * default timeout and interval, wrapped so that fixes are cached.
 */
package app.location

import android.content.Context

object LocationClientFactory {
    fun createLocationClient(context: Context): LocationClient {
        val realClient = LocationClientProvider.createAMapClient(context)
        realClient.setOption(
            LocationOption.LocationOptionBuilder()
                .setEnabled(true)
                .setGpsFirst(true)
                .setNeedAddress(false)
                .build(),
        )

        return LocationClientWrapper(realClient)
    }
}
