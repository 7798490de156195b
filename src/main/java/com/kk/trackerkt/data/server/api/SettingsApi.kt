/*
 * Declares suspend calls that upload usage statistics for app, page, advertising, API-call and
 * error events, each sending one string and returning no payload.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.result.CResult

interface SettingsApi {

    suspend fun uploadAppUseStat(registrationId: String): CResult<Unit>

    suspend fun uploadPageUseStat(data: String): CResult<Unit>

    suspend fun uploadAdvertisingStat(data: String): CResult<Unit>

    suspend fun uploadApiCallStat(parent: String): CResult<Unit>

    suspend fun uploadAppErrorStat(parent: String): CResult<Unit>
}
