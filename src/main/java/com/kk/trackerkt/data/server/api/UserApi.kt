package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.result.CResult

interface UserApi {
    suspend fun updateUserPhoneNumber(username: String, password: String): CResult<Unit>
    suspend fun updateUserPassword(token: String, userId: String): CResult<Unit>
    suspend fun updateUserEmail(userId: String, newPassword: String): CResult<Unit>
    suspend fun updateUserIcon(userId: String): CResult<String>
    suspend fun queryUserProfile(): CResult<UserEntity>
    /**
     * accountId is a Long here, as in DeviceApi2.improveUserProfile, whereas other DeviceApi2 calls take
     * it as a String.
     */
    suspend fun updateUserIcon(accountId: Long, deviceId: String, config:String): CResult<String>
    suspend fun updateUserProfile(key: String, taskCode: Long, params: Int): CResult<Unit>
}
