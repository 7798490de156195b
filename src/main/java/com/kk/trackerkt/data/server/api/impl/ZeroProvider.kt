/*
 * Always returns 0; queryVerifyCodeRemainingCount passes it to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

internal object ZeroProvider : () -> Int {
    override fun invoke(): Int = 0
}
