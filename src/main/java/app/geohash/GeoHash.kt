/*
 * Encodes a latitude/longitude pair as a geohash. The constructor halves the longitude and
 * latitude ranges in turn, records one bit per halving, and left-aligns the bits in a Long.
 * toBase32 then reads five bits at a time into the base-32 alphabet and caches the string.
 */
package app.geohash

class GeoHash private constructor(latitude: Double, longitude: Double, precision: Int) {
    companion object {
        private const val BASE32_ALPHABET = "0123456789bcdefghjkmnpqrstuvwxyz"
        private val charIndex = HashMap<Char, Int>()
        /**
         * The bitCount of Long.MAX_VALUE is 63, so this is 64, the Long's width.
         */
        private val totalBits = java.lang.Long.bitCount(java.lang.Long.MAX_VALUE) + 1  // all 64 bits

        init {
            BASE32_ALPHABET.forEachIndexed { index, c ->
                charIndex[c] = index
            }
        }

        fun create(latitude: Double, longitude: Double, characterPrecision: Int): GeoHash {
            if (characterPrecision > 12) throw IllegalArgumentException("A GeoHash can only be 12 character long.")

            // Each character holds five bits, so the 12-character limit means at most 60 bits.
            val bitPrecision = characterPrecision * 5

            return GeoHash(latitude, longitude, bitPrecision)
        }
    }

    private var bits: Long = 0
    private var bitCount: Byte = 0
    private var base32: String? = null

    private fun appendZero() {
        bitCount++
        bits = bits shl 1
    }

    private fun appendOne() {
        bitCount++
        bits = bits shl 1
        bits = bits or 0x1
    }

    /**
     * When value is at or above the midpoint, appends 1 and keeps the upper half; otherwise
     * appends 0 and keeps the lower half.
     */
    private fun bisect(value: Double, range: DoubleArray) {
        val mid = (range[0] + range[1]) / 2

        when {
            value >= mid -> {
                appendOne()
                range[0] = mid // Lower bound
            }

            else ->  {
                // value < mid
                appendZero()
                range[1] = mid // Upper bound
            }
        }
    }

    /**
     * This block must stay below the field declarations, because property initializers run in
     * source order and would otherwise reset bits and bitCount to zero.
     */
    init {
        val maxPrecision = minOf(precision, totalBits)

        // split the bounds in half, each loop append the most significat bit to our result
        val lat = doubleArrayOf(-90.0, 90.0)
        val lng = doubleArrayOf(-180.0, 180.0)
        var doLng = true
        bitCount = 0
        // Example: longitude 10.0 and latitude 50.0 give bits 1 (10 ≥ 0), 1 (50 ≥ 0), 0 (10 < 90),
        // 1 (50 ≥ 45) and 0 (10 < 45), so the first character is index 26, 'u'.
        while (bitCount < maxPrecision) {
            if (doLng)
                bisect(longitude, lng)
            else
                bisect(latitude, lat)

            doLng = !doLng
        }

        // left-align the bits within the 64-bit value
        bits = bits shl (totalBits - maxPrecision)
    }

    fun toBase32(): String {
        if ((bitCount % 5) != 0)
            throw IllegalStateException("Cannot convert a GeoHash to base32 if the precision is not a multiple of 5")
        if (base32 != null) return base32!!

        // our chars
        var remaining = bits
        val totalCharCount = Math.ceil(bitCount / 5.toDouble()).toInt()
        val sb = StringBuilder()
        for (i in 0 until totalCharCount) {
            // Takes the top five bits as a number from 0 to 31, which relies on the init block's
            // left alignment.
            val base32Idx = (remaining and 0xf800000000000000uL.toLong()) ushr 59
            sb.append(BASE32_ALPHABET[base32Idx.toInt()])
            remaining = remaining shl 5
        }

        base32 = sb.toString()

        return base32!!
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        if (other === this) {
            return true
        }

        return if (other is GeoHash) {
            other.bitCount == bitCount && other.bits == bits
        } else false

    }

    override fun hashCode(): Int {
        return bits.hashCode() * 31 + bitCount
    }

    override fun toString(): String {
        return toBase32()
    }
}
