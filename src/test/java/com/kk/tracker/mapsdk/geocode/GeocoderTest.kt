/*
 * Runs the real reverse geocoder on a point near a known place and on one with nothing nearby. It
 * checks the result text, that a valid answer for the same spot comes back at once from a cache,
 * and that an invalid answer does not.
 */
package com.kk.tracker.mapsdk.geocode

import android.os.Looper
import app.geo.coords.CoordTransform
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeocoderTest {
    private val results = mutableListOf<GeocodeResult>()
    private val callback = object : Geocoder.GeocodeCallback {
        override fun onResult(result: GeocodeResult) {
            results += result
        }
    }

    /** Lookups run on a pool thread and answer on the main thread. */
    private fun idleUntil(count: Int) {
        // At most 500 rounds of about 10 ms each, roughly 5 s of waiting before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.size == count) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun answersTheNearestPlaceAndServesTheSameSpotFromTheCache() {
        val geocoder = GeocoderFactory.createGeocoder(RuntimeEnvironment.getApplication())
        // About 55 m north of the Palace Museum (GCJ-02 39.916345, 116.397155), as a GPS point.
        val point = CoordTransform.gcj02ToWgs84(39.916845, 116.397155)

        geocoder.reverseGeocode(point[0], point[1], callback)
        idleUntil(1)
        val first = results[0]
        assertTrue(first.isValid)
        assertEquals("北京市东城区景山前街4号", first.formattedAddress)
        assertEquals("故宫博物院北56米", first.displayName)

        geocoder.reverseGeocode(point[0], point[1], callback)
        // There is no idling in between, so the second answer being counted means it came from the
        // cache on the calling thread.
        assertEquals(2, results.size)
        assertEquals(first.displayName, results[1].displayName)

        // Nothing within 1000 m: an invalid result, which is not cached.
        geocoder.reverseGeocode(45.0, 125.0, callback)
        idleUntil(3)
        assertFalse(results[2].isValid)
        geocoder.reverseGeocode(45.0, 125.0, callback)
        // No answer yet: an uncached lookup only answers after the main looper runs.
        assertEquals(3, results.size)
    }
}
