/*
 * Checks GeoHash base-32 encoding at two precisions and that a precision above 12 is rejected.
 */
package app.geohash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class GeoHashTest {
    @Test
    fun encodesToBase32AtTheGivenPrecision() {
        assertEquals("u4pruydqqvj", GeoHash.create(57.64911, 10.40744, 11).toBase32())
        // At precision 5 the result is the first five characters of the 11-character hash for the
        // same point.
        assertEquals("u4pru", GeoHash.create(57.64911, 10.40744, 5).toBase32())
    }

    @Test
    fun refusesMoreThanTwelveCharacters() {
        assertThrows(IllegalArgumentException::class.java) { GeoHash.create(0.0, 0.0, 13) }
    }
}
