/*
 * Immutable location settings, built through LocationOptionBuilder, whose setters chain and clamp
 * values. build copies the builder's current values once, so later builder changes do not affect
 * an option already built.
 */
package app.location

class LocationOption private constructor(builder: LocationOptionBuilder) {
    @JvmField
    val enabled = builder.isEnabled

    @JvmField
    val gpsFirst = builder.isGpsFirst

    @JvmField
    val gpsFirstTimeout = builder.gpsFirstTimeout

    @JvmField
    val needAddress = builder.isNeedAddress

    @JvmField
    val interval = builder.interval

    class LocationOptionBuilder {
        var isEnabled: Boolean = false
            private set

        var isGpsFirst: Boolean = false
            private set

        /**
         * Defaults when unset: a 10,000 ms GPS-first timeout, a 2,000 interval, and all flags
         * false.
         */
        var gpsFirstTimeout: Long = DEFAULT_GPS_FIRST_TIMEOUT
            private set

        var interval: Long = DEFAULT_INTERVAL
            private set

        var isNeedAddress: Boolean = false
            private set

        fun setEnabled(enabled: Boolean): LocationOptionBuilder {
            isEnabled = enabled
            return this
        }

        fun setGpsFirst(gpsFirst: Boolean): LocationOptionBuilder {
            isGpsFirst = gpsFirst
            return this
        }

        fun setGpsFirstTimeout(gpsFirstTimeout: Long): LocationOptionBuilder {
            // Clamped to 5,000–20,000, so 30,000 becomes 20,000 and 1,000 becomes 5,000.
            this.gpsFirstTimeout =
                gpsFirstTimeout.coerceIn(MIN_GPS_FIRST_TIMEOUT, MAX_GPS_FIRST_TIMEOUT)
            return this
        }

        fun setInterval(interval: Long): LocationOptionBuilder {
            // Raised to at least 1,000, so 500 becomes 1,000; larger values pass unchanged.
            this.interval = interval.coerceAtLeast(MIN_INTERVAL)
            return this
        }

        fun setNeedAddress(needAddress: Boolean): LocationOptionBuilder {
            isNeedAddress = needAddress
            return this
        }

        fun build(): LocationOption {
            return LocationOption(this)
        }
    }

    companion object {
        /**
         * These timeouts are in milliseconds, since AMapLocationClientImpl adds them to
         * SystemClock.elapsedRealtime.
         */
        private const val DEFAULT_GPS_FIRST_TIMEOUT = 10_000L
        private const val MAX_GPS_FIRST_TIMEOUT = 20_000L
        private const val MIN_GPS_FIRST_TIMEOUT = 5_000L

        private const val DEFAULT_INTERVAL = 2000L
        private const val MIN_INTERVAL = 1000L
    }
}
