/*
 * Builds an AccountLoginResult with no arguments on each call; register passes it to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model2.AccountLoginResult

internal object RestoreAccountResponseFactory : () -> AccountLoginResult {
    override fun invoke(): AccountLoginResult {
        return AccountLoginResult()
    }
}
