/*
 * Builds an AccountLoginResult with no arguments on each call; login passes it to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model2.AccountLoginResult

internal object LoginResponseFactory : () -> AccountLoginResult {
    override fun invoke(): AccountLoginResult {
        return AccountLoginResult()
    }
}
