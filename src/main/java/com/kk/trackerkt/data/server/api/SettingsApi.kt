package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.result.CResult

interface SettingsApi {

    suspend fun clearPushClient(registrationId: String): CResult<Unit>

    suspend fun queryUserSetting(data: String): CResult<Unit>

    suspend fun querySettings(data: String): CResult<Unit>

    suspend fun savePushClient(parent: String): CResult<Unit>

    suspend fun saveUserSetting(parent: String): CResult<Unit>
}
