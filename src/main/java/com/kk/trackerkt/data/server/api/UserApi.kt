package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.result.CResult

interface UserApi {
    suspend fun login(username: String, password: String): CResult<Unit>
    suspend fun logout(token: String, userId: String): CResult<Unit>
    suspend fun changePassword(userId: String, newPassword: String): CResult<Unit>
    suspend fun fetchUserName(userId: String): CResult<String>
    suspend fun fetchDeviceConfig(): CResult<UserEntity>
    /**
     * accountId is a Long here, as in DeviceApi2.reportEvent, whereas other DeviceApi2 calls take
     * it as a String.
     */
    suspend fun fetchSessionId(accountId: Long, deviceId: String, config:String): CResult<String>
    suspend fun scheduleTask(key: String, taskCode: Long, params: Int): CResult<Unit>
}
