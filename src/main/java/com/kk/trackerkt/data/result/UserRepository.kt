package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.model.LoginEntity2
import com.kk.trackerkt.data.model.WXLoginEntity

/**
 * Accounts (device.repository.UserManagerRepository): log in, register, verification codes,
 * passwords, log out and delete. A login that succeeds is stored in the database.
 */
interface UserRepository {
    suspend fun login(username: String, password: String): CResult<LoginEntity2>

    suspend fun register(
        verifyCode: String,
        username: String,
        password: String,
        phone: String,
        email: String,
        birthday: Long,
        type: Int
    ): CResult<LoginEntity2>

    suspend fun queryDefaultUsername(): CResult<String>

    suspend fun checkVerifyCode(account: String, verifyCode: String, type: Int): CResult<Unit>

    suspend fun forgetPassword(account: String, password: String, confirmPassword: String, verifyCode: String): CResult<Unit>

    /** Checks the phone before a code is sent to it (the answer is compared with AppConstants.defaultValue). */
    suspend fun queryVerifyCodeRemainingCount(phone: String, type: Int): CResult<Int>

    /** Sends a verification code; the data is the seconds until another may be sent. */
    suspend fun queryVerifyCode(phone: String, type: Int): CResult<Int>

    /** Checks the logged-in account's password. */
    suspend fun identifyAccount(password: String): CResult<Unit>

    suspend fun bindPhoneNumberWithWechat(wxUnionId: String, phone: String, code: String): CResult<LoginEntity2>

    suspend fun queryAccountStatus(account: String): CResult<AccountStatusEntity>

    suspend fun logout(): CResult<Unit>

    suspend fun restoreAccount(account: String?, key: String): CResult<LoginEntity2>

    suspend fun deleteAccount(): CResult<Unit>

    suspend fun loginByWechat(code: String): CResult<WXLoginEntity>

    suspend fun improveAccountProfile(
        verifyCode: String,
        username: String,
        password: String,
        phone: String,
        email: String,
        birthday: Long,
        type: Int,
        wxUnionId: String,
        wxUserIcon: String
    ): CResult<LoginEntity2>

    suspend fun improveUserProfile(
        userId: Long,
        accessToken: String,
        username: String,
        password: String,
        phone: String,
        email: String,
        birthday: Long,
        type: Int,
        wxUnionId: String,
        wxUserIcon: String
    ): CResult<LoginEntity2>
}
