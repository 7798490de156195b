/*
 * Always returns 60000, which queryVerifyCode then turns into 60 with MillisToSecondsMapper.
 */
package com.kk.trackerkt.data.server.api.impl

internal object DefaultTimeoutProvider : () -> Int {
    override fun invoke(): Int = 60000
}
