/*
 * Supplies the timezone offset that the request bodies send, in whole minutes from UTC.
 */
package com.kk.trackerkt.data.server.request

import java.util.Calendar

class TimeZoneHelper private constructor() {

    companion object {
        @JvmStatic
        val instance: TimeZoneHelper = TimeZoneHelper()
    }

    /**
     * ZONE_OFFSET is the raw zone offset in milliseconds, without daylight saving; UTC+8 gives
     * 28800000 / 1000 / 60 = 480, and UTC-5 gives -300.
     */
    fun getTimezoneOffsetMinutes(): Int {
        val zoneOffset: Int = Calendar.getInstance().get(Calendar.ZONE_OFFSET)
        return zoneOffset / 1000 / 60
    }
}
