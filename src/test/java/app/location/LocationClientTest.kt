/*
 * Runs LocationClient against a shadow LocationManager on a virtual main-looper clock. It checks
 * that GPS-first mode holds back a network fix until its timeout, that a GPS fix is reported at
 * once, and that a new client answers getLastKnownLocation from the last fix even after the
 * platform fixes are cleared.
 */
package app.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.core.AppContext
import map.location.model.LocationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val platform = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val received = mutableListOf<LocationInfo>()
    private val listener = object : LocationClient.LocationListener {
        override fun onLocationChanged(location: LocationInfo) {
            received += location
        }
    }

    /**
     * The time values only order the fixes: the later GPS fix has time 2, and the network fix has
     * time 1.
     */
    private fun fix(provider: String, latitude: Double, longitude: Double, time: Long) =
        Location(provider).also { it.latitude = latitude; it.longitude = longitude; it.time = time }

    /**
     * Advances the looper's virtual clock, running every task that falls due within that time.
     */
    private fun runFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun gpsFirstHoldsNetworkFixesUntilTimeoutAndCachesTheLastFix() {
        AppContext.init(app)
        // Both providers are enabled, but at first only the network provider has a fix, so the
        // first start can only report a network result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        platform.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        platform.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        platform.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.0, 120.0, 1))
        val client = LocationClientFactory.createLocationClient(app)
        client.setOption(
            LocationOption.LocationOptionBuilder().setEnabled(true).setGpsFirst(true)
                .setGpsFirstTimeout(5_000).setInterval(1_000).build()
        )
        client.registerListener(listener)

        client.startLocation()
        // At 3 s the 5,000 ms GPS-first timeout has not passed, so nothing is delivered. By 6 s it
        // has, and the held network fix is reported with the WiFi code.
        runFor(3)
        assertTrue(received.isEmpty())
        runFor(3)
        assertEquals(LocationInfo.WIFI_LOCATION_SUCCESS, received.last().locationCode)

        client.stopLocation()
        received.clear()
        platform.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.2, 121.5, 2))
        client.startLocation()
        // A zero duration runs only the tasks already due. single() then requires exactly one
        // delivery, so the GPS fix must arrive at once rather than after the timeout.
        runFor(0)
        val gps = received.single()
        assertEquals(LocationInfo.GPS_LOCATION_SUCCESS, gps.locationCode)
        assertEquals(31.2, gps.latitude, 1e-9)
        assertEquals(121.5, gps.longitude, 1e-9)
        client.stopLocation()

        // With no platform fix left, a new client answers from the cached last fix.
        platform.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        platform.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null)
        // This is a different client instance, so the answer must come from a cache that outlives
        // the client that saw the fix.
        val cached = LocationClientFactory.createLocationClient(app).getLastKnownLocation()!!
        assertEquals(LocationInfo.GPS_LOCATION_SUCCESS, cached.locationCode)
        assertEquals(31.2, cached.latitude, 1e-9)
    }
}
