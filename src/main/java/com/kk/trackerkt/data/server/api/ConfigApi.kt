/*
 * Declares one suspend call that fetches upgrade information; its CResult payload may be null.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.UpgradeEntity
import com.kk.trackerkt.data.result.CResult

interface ConfigApi {

    suspend fun queryUpgradeInformation(
        state: Int,
        version: String
    ): CResult<UpgradeEntity?>
}
