package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model2.Token
import com.kk.trackerkt.data.result.CResult

interface LoginApi {

    suspend fun login(key: String): CResult<Token>

    suspend fun logout(key: String): CResult<Unit>

    suspend fun refreshToken(key: String): CResult<Unit>
}
