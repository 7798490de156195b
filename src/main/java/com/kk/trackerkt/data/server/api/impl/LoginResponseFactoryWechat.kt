/*
 * Builds a WxLoginResult with no arguments on each call; loginByWechat passes it to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model2.WxLoginResult

internal object LoginResponseFactoryWechat : () -> WxLoginResult {
    override fun invoke(): WxLoginResult {
        return WxLoginResult()
    }
}
