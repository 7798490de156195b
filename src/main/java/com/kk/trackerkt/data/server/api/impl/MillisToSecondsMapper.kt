/*
 * Turns milliseconds into whole seconds with a floor of 1, by integer division: 60000 gives 60,
 * 2500 gives 2, and 500 or -5 give 1.
 */
package com.kk.trackerkt.data.server.api.impl

import kotlin.math.max

internal object MillisToSecondsMapper : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return max(value, 1000) / 1000
    }
}
