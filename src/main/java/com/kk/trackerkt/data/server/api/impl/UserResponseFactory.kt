/*
 * Builds an AccountLoginResult with no arguments on each call; bindPhoneNumberWithWechat passes it
 * to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model2.AccountLoginResult

internal object UserResponseFactory : () -> AccountLoginResult {
    override fun invoke(): AccountLoginResult {
        return AccountLoginResult()
    }
}
