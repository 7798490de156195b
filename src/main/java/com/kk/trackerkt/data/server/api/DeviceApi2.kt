/*
 * Declares the suspendable account calls: logout, registration and profile completion, password
 * and WeChat login, verification codes, account status, restore and deletion. Each call wraps its
 * outcome in CResult. Register, login, restore, profile-completion and phone-binding calls return
 * AccountLoginResult, while WeChat code login returns WxLoginResult. Plain actions return
 * CResult<Unit>. The interface holds no state, so any required ordering between calls lies with
 * its implementation.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.model2.AccountLoginResult
import com.kk.trackerkt.data.model2.WxLoginResult
import com.kk.trackerkt.data.result.CResult

interface DeviceApi2 {
    suspend fun logout(): CResult<Unit>
    suspend fun queryDefaultUsername(): CResult<String>
    suspend fun queryAccountStatus(account: String): CResult<AccountStatusEntity>
    suspend fun restoreAccount(info: String): CResult<AccountLoginResult>
    /**
     * Only phoneNumber and email are nullable here, so an account can register with either contact
     * or both.
     */
    suspend fun register(
        verificationCode: String,
        userName: String,
        password: String,
        phoneNumber: String?,
        email: String?,
        birthday: Long,
        sex: Int
    ): CResult<AccountLoginResult>
    /**
     * Takes the profile fields of register, reordered, plus the WeChat union id and head image.
     */
    suspend fun improveAccountProfile(
        verificationCode: String,
        phoneNumber: String?,
        password: String?,
        userName: String,
        email: String?,
        birthday: Long,
        sex: Int,
        wxUnionId: String?,
        wxHeadimg: String?
    ): CResult<AccountLoginResult>
    /**
     * Takes the same arguments as login but returns CResult<Unit>, so it yields no
     * AccountLoginResult.
     */
    suspend fun identifyAccount(account: String, password: String): CResult<Unit>
    suspend fun deleteAccount(): CResult<Unit>
    suspend fun forgetPassword(account: String, freshPassword: String, verificationCode: String): CResult<Unit>
    /**
     * verificationCode may be null here, unlike forgetPassword, where it is required.
     */
    suspend fun bindPhoneNumberWithWechat(wxUnionId: String?, phoneNumber: String?, verificationCode: String?): CResult<AccountLoginResult>
    suspend fun login(account: String, password: String): CResult<AccountLoginResult>
    /**
     * Unlike improveAccountProfile, this needs accountId and token, has no verification code, and
     * requires a non-null password, wxUnionId and wxHeadimg.
     */
    suspend fun improveUserProfile(accountId: Long, token: String?, userName: String, password: String, email: String?, birthday: Long, sex: Int, wxUnionId: String, wxHeadimg: String): CResult<AccountLoginResult>
    /**
     * type is an Int here and in queryVerifyCode.
     */
    suspend fun queryVerifyCodeRemainingCount(account: String, type: Int): CResult<Int>
    suspend fun queryVerifyCode(account: String, type: Int): CResult<Int>
    suspend fun loginByWechat(code:String): CResult<WxLoginResult>
    /**
     * Takes the same account and type as queryVerifyCode, plus the code to check.
     */
    suspend fun checkVerifyCode(account: String, verificationCode: String, type: Int): CResult<Unit>
}
