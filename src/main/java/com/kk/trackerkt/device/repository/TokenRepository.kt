/*
 * Wraps LoginApi calls for refreshing the access token and uploading push tokens. A refreshed
 * token result is written back to PrefsStore under the account id that was current when the
 * refresh began. The most recently constructed instance is kept in INSTANCE.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.LocalMarker
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.server.api.LoginApi
import javax.inject.Inject

/**
 * Access token 相关
 *
 * Access token related
 */
class TokenRepository @Inject constructor(
    private val localStorageRepository: PrefsStore,
    private val tokeApi: LoginApi
) : LocalMarker {

    init {
        // Each construction overwrites INSTANCE; it is null before any construction.
        INSTANCE = this
    }

    companion object {
        @Volatile
        var INSTANCE: TokenRepository? = null
    }

    /**
     * 刷新token
     *
     * refresh token
     */
    suspend fun refreshAccessToken(): CResult<Unit>
    {
        // The key is read before the suspending network call, so the result is stored under this
        // account even if accountId changes while the call is in flight.
        val key = localStorageRepository.accountId
        val phone = localStorageRepository.getRefreshToken()
        // mapData hands the successful token result to setSyncState, and the returned CResult
        // carries Unit.
        return tokeApi.refreshAccessToken(phone).mapData { tokenResult -> localStorageRepository.setSyncState(key, tokenResult) }
    }

    suspend fun uploadAliyunDeviceToken(account: String):CResult<Unit> {
        return tokeApi.uploadAliyunDeviceToken(account)
    }

    suspend fun uploadFcmToken(code: String):CResult<Unit> {
        return tokeApi.uploadFcmToken(code)
    }
}
