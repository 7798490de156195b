/*
 * Sends five kinds of statistics strings to the analytics service as the SettingsApi
 * implementation. Each upload method wraps its string as a JSON request body, calls the matching
 * service endpoint inside withoutToken, and turns the outcome into a CResult<Unit> with
 * withEmptyData, so no response data reaches callers. No state is kept, so calls may come in any
 * order.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.SettingsApi
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.service.AnalyticsApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import javax.inject.Inject

class StatApi @Inject constructor(
    private val statService: AnalyticsApi,
) : SettingsApi {
    /**
     * The string is sent unchanged and unchecked, so callers must pass JSON they have already
     * serialized.
     */
    private fun createRequestBody(s: String): RequestBody {
        return s.toRequestBody("application/json; charset=utf-8".toMediaType())
    }

    /**
     * The other four upload methods repeat this pattern and differ only in the endpoint they call.
     */
    override suspend fun uploadAppErrorStat(value: String): CResult<Unit> =
        withoutToken {
            statService.reportAppError(createRequestBody(value))
        }.withEmptyData()

    override suspend fun uploadAdvertisingStat(value: String): CResult<Unit> =
        withoutToken {
            statService.reportAdsEvent(createRequestBody(value))
        }.withEmptyData()

    override suspend fun uploadAppUseStat(value: String): CResult<Unit> =
        withoutToken {
            statService.reportAppStart(createRequestBody(value))
        }.withEmptyData()

    override suspend fun uploadApiCallStat(value: String): CResult<Unit> =
        withoutToken {
            statService.reportInterfaceCall(createRequestBody(value))
        }.withEmptyData()

    override suspend fun uploadPageUseStat(value: String): CResult<Unit> =
        withoutToken {
            statService.reportPageUse(createRequestBody(value))
        }.withEmptyData()
}
