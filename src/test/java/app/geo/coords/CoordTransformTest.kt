/*
 * Checks the WGS-84/GCJ-02 conversion: the size of the shift at a point in Beijing, a round trip
 * back to within 1e-9 degrees, and points outside China passing through unchanged.
 */
package app.geo.coords

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoordTransformTest {
    @Test
    fun shiftsInsideChinaAndRoundTrips() {
        val wgs = doubleArrayOf(39.908823, 116.397470)
        val gcj = CoordTransform.wgs84ToGcj02(wgs[0], wgs[1])
        // In Beijing GCJ-02 lies a few hundred metres off: about +0.0014° latitude, +0.0062° longitude.
        assertEquals(0.0014, gcj[0] - wgs[0], 0.0003)
        assertEquals(0.0062, gcj[1] - wgs[1], 0.0003)
        // The inverse must undo the forward shift almost exactly, not just to within metres.
        assertArrayEquals(wgs, CoordTransform.gcj02ToWgs84(gcj[0], gcj[1]), 1e-9)
    }

    @Test
    fun leavesPointsOutsideChinaAlone() {
        assertTrue(CoordTransform.isInChina(31.2, 121.5))
        // A point in Paris and the 0,0 point are both expected outside China, so each must come
        // back identical, with a delta of 0.0.
        for (point in listOf(doubleArrayOf(48.8584, 2.2945), doubleArrayOf(0.0, 0.0))) {
            assertTrue(!CoordTransform.isInChina(point[0], point[1]))
            assertArrayEquals(point, CoordTransform.wgs84ToGcj02(point[0], point[1]), 0.0)
            assertArrayEquals(point, CoordTransform.gcj02ToWgs84(point[0], point[1]), 0.0)
        }
    }
}
