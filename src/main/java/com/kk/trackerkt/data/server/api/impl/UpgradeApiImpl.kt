/*
 * Asks the server, without the access token, about an upgrade for the given version code and name,
 * and returns the service's CResult unchanged.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.UpgradeEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.ConfigApi
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.VersionRequest
import com.kk.trackerkt.data.server.service.UpgradeApi
import javax.inject.Inject

/**
 * Keeps no state of its own, so each query is one separate request to the injected upgrade
 * service.
 */
class UpgradeApiImpl @Inject constructor(private val upgradeService: UpgradeApi) : ConfigApi {

    override suspend fun queryUpgradeInformation(versionCode: Int, versionName: String): CResult<UpgradeEntity?> {
        // Sent without the access token. Callers must handle a successful result whose
        // UpgradeEntity is null.
        return withoutToken { upgradeService.getAppUpgrade(VersionRequest(versionCode, versionName)) }
    }
}
