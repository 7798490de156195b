/*
 * Supplies an AccountStatusEntity built with no arguments on each call; queryAccountStatus passes
 * it to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.AccountStatusEntity

internal object AccountStatusFactory : () -> AccountStatusEntity {
    override fun invoke(): AccountStatusEntity {
        return AccountStatusEntity()
    }
}
