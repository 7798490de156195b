package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.LocalMarker
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.server.api.LoginApi

/**
 * Access token 相关
 *
 * Access token related
 */
class TokenRepository(
    private val localStorageRepository: PrefsStore,
    private val tokeApi: LoginApi
) : LocalMarker {

    init {
        // Each construction overwrites INSTANCE; reading it before any construction throws
        // UninitializedPropertyAccessException.
        INSTANCE = this
    }

    companion object {
        lateinit var INSTANCE: TokenRepository
    }

    /**
     * 刷新token
     *
     * refresh token
     */
    suspend fun refreshAccessToken(): CResult<Unit>
    {
        val key = localStorageRepository.lastSyncTime
        val phone = localStorageRepository.userName
        // The key is read before the call, and the token result is stored with setSyncState under
        // that key.
        return tokeApi.refreshAccessToken(phone).mapData { tokenResult -> localStorageRepository.setSyncState(key, tokenResult) }
    }

    suspend fun requestCode(account: String):CResult<Unit> {
        return tokeApi.uploadAliyunDeviceToken(account)
    }

    suspend fun checkCode(code: String):CResult<Unit> {
        return tokeApi.uploadFcmToken(code)
    }
}
