package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.UserEntity

/**
 * The logged-in user's profile (device.repository.UserProfileRepository), kept in the database.
 */
interface SessionRepository {
    suspend fun queryUserProfile(): CResult<UserEntity>

    suspend fun updateUserName(name: String): CResult<Unit>

    suspend fun updateUserGender(male: Boolean): CResult<Unit>

    suspend fun updateUserBirthday(birthday: Long): CResult<Unit>

    suspend fun updateUserEmail(password: String, email: String): CResult<Unit>

    suspend fun updateUserPhoneNumber(phoneNumber: String, password: String): CResult<Unit>

    suspend fun updateUserPassword(oldPassword: String, newPassword: String, confirmPassword: String): CResult<Unit>

    /** For an account not yet logged in: its id and access token go with the icon. */
    suspend fun updateUserIcon(accountId: Long, accessToken: String, path: String): CResult<Unit>

    suspend fun updateUserIcon(path: String): CResult<Unit>
}
