/*
 * Implements LoginApi on top of the injected AccountApi service: one token refresh and two
 * push-registration uploads. Each method runs its service call inside withoutToken or withToken
 * and returns the outcome as a CResult. Both push uploads go to the same updatePushInfo endpoint
 * and differ only in which PushTokenRequest factory method builds the request body.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model2.Token
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.LoginApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.PushTokenRequest
import com.kk.trackerkt.data.server.request.RefreshTokenRequest
import com.kk.trackerkt.data.server.service.AccountApi
import javax.inject.Inject

class TokenApiImpl @Inject constructor(private val tokenService: AccountApi) : LoginApi {

    override suspend fun refreshAccessToken(refreshToken: String): CResult<Token> {
        // Sent without the access token. On success callers get the new tokens of the response
        // (a default Token() if it has none).
        return withoutToken {
            tokenService.refreshToken(RefreshTokenRequest(refreshToken))
        }.mapIfSuccess { Token() }
    }

    override suspend fun uploadAliyunDeviceToken(alipushDeviceId: String): CResult<Unit> =
        withToken {
            tokenService.updatePushInfo(PushTokenRequest.factory.createWithAlipushDeviceId(alipushDeviceId))
        }.withEmptyData()

    /**
     * Same endpoint as uploadAliyunDeviceToken. withEmptyData turns the result into CResult<Unit>,
     * so callers learn only whether the call succeeded.
     */
    override suspend fun uploadFcmToken(fcmToken: String): CResult<Unit> {
        return withToken {
            tokenService.updatePushInfo(PushTokenRequest.factory.createWithFcmToken(fcmToken))
        }.withEmptyData()
    }
}
