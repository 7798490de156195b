/*
 * Forwards usage statistics to the settings API; each suspend method passes its string straight
 * through and returns the API's CResult.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.RemoteMarker
import com.kk.trackerkt.data.server.api.SettingsApi
import javax.inject.Inject

class StatRepository @Inject constructor(private val statApi: SettingsApi) : RemoteMarker {
    init {
        INSTANCE = this
    }

    suspend fun reportLaunch(startTime: String): CResult<Unit> = statApi.uploadAdvertisingStat(startTime)

    suspend fun reportExit(exitTime: String): CResult<Unit> = statApi.uploadApiCallStat(exitTime)

    suspend fun reportClick(clickTime: String): CResult<Unit> = statApi.uploadAppErrorStat(clickTime)

    suspend fun reportPageView(pvTime: String): CResult<Unit> = statApi.uploadAppUseStat(pvTime)

    suspend fun reportError(errMsg: String): CResult<Unit> = statApi.uploadPageUseStat(errMsg)

    companion object {
        // Each construction sets this in init, so the newest instance wins; reading it before any
        // construction throws UninitializedPropertyAccessException.
        lateinit var INSTANCE: StatRepository
    }
}
