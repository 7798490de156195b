package app.geo.coords

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS-84 (GPS) ↔ GCJ-02 (the offset coordinates Chinese maps use). Both directions return
 * `[latitude, longitude]`; points outside China are returned unshifted.
 */
object CoordTransform {
    /** Semi-major axis and eccentricity squared of the Krasovsky 1940 ellipsoid that GCJ-02 uses. */
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /**
     * A rough rectangle around mainland China; outside it GCJ-02 equals WGS-84.
     */
    fun isInChina(latitude: Double, longitude: Double): Boolean =
        longitude in 72.004..137.8347 && latitude in 0.8293..55.8271

    fun wgs84ToGcj02(latitude: Double, longitude: Double): DoubleArray {
        if (!isInChina(latitude, longitude)) {
            return doubleArrayOf(latitude, longitude)
        }
        val x = longitude - 105.0
        val y = latitude - 35.0
        val radLat = latitude / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        val dLat = transformLat(x, y) * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        val dLng = transformLng(x, y) * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(latitude + dLat, longitude + dLng)
    }

    /**
     * The forward shift has no closed inverse: start from the point less its own shift and
     * correct until the forward transform lands on the given point (well under a millimetre).
     */
    fun gcj02ToWgs84(latitude: Double, longitude: Double): DoubleArray {
        if (!isInChina(latitude, longitude)) {
            return doubleArrayOf(latitude, longitude)
        }
        var lat = latitude
        var lng = longitude
        for (i in 0 until 10) {
            val gcj = wgs84ToGcj02(lat, lng)
            val dLat = latitude - gcj[0]
            val dLng = longitude - gcj[1]
            lat += dLat
            lng += dLng
            if (abs(dLat) < 1e-10 && abs(dLng) < 1e-10) break
        }
        return doubleArrayOf(lat, lng)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
