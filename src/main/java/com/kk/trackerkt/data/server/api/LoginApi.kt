/*
 * Declares suspend calls that refresh the access token and upload push tokens, each taking a
 * single key string.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model2.Token
import com.kk.trackerkt.data.result.CResult

interface LoginApi {

    suspend fun refreshAccessToken(key: String): CResult<Token>

    suspend fun uploadAliyunDeviceToken(key: String): CResult<Unit>

    suspend fun uploadFcmToken(key: String): CResult<Unit>
}
