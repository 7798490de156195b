/*
 * Implements UserRepository for account work. Each method checks phone, password or email format
 * with InputValidator and returns a CResult failure carrying a string resource when a check fails;
 * otherwise it calls DeviceApi2. Sign-in calls pass the server result to saveAndReturnLoginEntity,
 * which stores the token through AccountDao, may remember the phone in PrefsStore, and builds a
 * LoginEntity2. Logout and account deletion update AccountDao and then call
 * ControlCenter.dispatchLogout. identifyAccount reads the current user from UserDao using
 * TokenProvider's accountId.
 */
package com.kk.trackerkt.device.repository

import app.log.withTag
import com.kk.trackerkt.R
import com.kk.trackerkt.data.database.dao.AccountDao
import com.kk.trackerkt.data.database.dao.UserDao
import com.kk.trackerkt.data.database.entity.AccountEntity
import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.model.LoginEntity2
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.data.model2.AccountLoginResult
import com.kk.trackerkt.data.model2.BaseLoginResult
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.result.UserRepository
import com.kk.trackerkt.data.server.api.DeviceApi2
import com.kk.trackerkt.data.util.ControlCenter
import com.kk.trackerkt.data.util.TokenProvider
import javax.inject.Inject

class UserManagerRepository @Inject constructor(
    private val localStorageRepository: PrefsStore,
    private val accountDao: AccountDao,
    private val userDao: UserDao,
    private val userManagerApi: DeviceApi2
) : UserRepository {

    /**
     * Rejects a malformed phone locally, so the server is asked only about numbers that pass
     * isValidPhone; registerType is forwarded unchanged.
     */
    override suspend fun queryVerifyCodeRemainingCount(phone: String, registerType: Int): CResult<Int> {
        val valid = InputValidator.isValidPhone(phone)
        if (!valid) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        return userManagerApi.queryVerifyCodeRemainingCount(phone, registerType)
    }

    /**
     * Uses the same local phone check as queryVerifyCodeRemainingCount before asking the server
     * for a code of the given type.
     */
    override suspend fun queryVerifyCode(phone: String, type: Int): CResult<Int> {
        val valid = InputValidator.isValidPhone(phone)
        if (!valid) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        return userManagerApi.queryVerifyCode(phone, type)
    }

    override suspend fun register(
        username: String,
        nickname: String,
        password: String,
        phone: String,
        email: String,
        addr: Long,
        type: Int
    ): CResult<LoginEntity2> {
        // Checks run in the order password, phone, then email, so input with several bad fields
        // reports only the first failure. For example, a bad password together with a bad phone
        // yields password_unexpect_error.
        if (!InputValidator.isValidPassword(password)) {
            return CResult.failed(R.string.password_unexpect_error)
        }
        if (!InputValidator.isValidPhone(phone)) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        if (!InputValidator.isValidEmail(email)) {
            return CResult.failed(R.string.email_illegal_format)
        }
        val loginResult =
            userManagerApi.register(username, nickname, password, phone, email, addr, type)
        // The phone, not the username, is what saveLoginResult may store as the previous account.
        return loginResult.suspendMapIfSuccess {
            saveAndReturnLoginEntity(phone, it)
        }
    }

    override suspend fun queryDefaultUsername(): CResult<String> {
        return userManagerApi.queryDefaultUsername()
    }

    override suspend fun checkVerifyCode(
        userName: String,
        oldPassword: String,
        type: Int
    ): CResult<Unit> {
        // userName must be a phone number here; oldPassword is forwarded as given, without a
        // password format check.
        val valid = InputValidator.isValidPhone(userName)
        if (!valid) {
            return CResult.failed(R.string.phone_illegal_format)
        }

        return userManagerApi.checkVerifyCode(userName, oldPassword, type)
    }

    override suspend fun queryAccountStatus(userName: String): CResult<AccountStatusEntity> {
        val valid = InputValidator.isValidPhone(userName)
        if (!valid) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        return userManagerApi.queryAccountStatus(userName)
    }

    override suspend fun deleteAccount(): CResult<Unit> {
        // The account id is read before the request, so the row deleted afterwards belongs to the
        // account that was signed in when the call began.
        val token = TokenProvider.instance.accountId
        val result = userManagerApi.deleteAccount()
        return result.suspendMapIfSuccess {
            accountDao.deleteAccount(token)
            // The local row is removed first, and then the logout dispatch runs.
            ControlCenter.instance.dispatchLogout()
        }
    }

    override suspend fun login(username: String, password: String): CResult<LoginEntity2> {
        if (!InputValidator.isValidPassword(password)) {
            return CResult.failed(R.string.password_unexpect_error)
        }
        if (!InputValidator.isValidPhone(username)) {
            // A username that fails the phone check reports username_illegal_format, not the
            // phone_illegal_format used by the other methods.
            return CResult.failed(R.string.username_illegal_format)
        }
        val result = userManagerApi.login(username, password)
        return result.suspendMapIfSuccess {
            saveAndReturnLoginEntity(username, it)
        }
    }

    override suspend fun loginByWechat(id: String): CResult<WXLoginEntity> {
        val result = userManagerApi.loginByWechat(id)
        return result.suspendMapIfSuccess { loginResult ->
            if (loginResult.hasPhoneNumber()) {
                saveLoginResult(loginResult.phoneNumber!!, loginResult)
            } else {
                TAG.withTag().debug("boundPhoneNumber = false, no need to save token")
            }

            val token = loginResult.token
            // A missing token or missing WeChat fields fall back to 0 or empty strings, so callers
            // get non-null values; phoneNumber is passed through as is.
            WXLoginEntity(
                accountId = token?.accountId ?: 0,
                accessToken = token?.accessToken ?: "",
                isInfoComplete = loginResult.isInfoComplete,
                isAgreeAgreement = loginResult.isAgreeAgreement,
                expiredTime = loginResult.expiredTime,
                unionId = loginResult.wxUnionId ?: "",
                userIcon = loginResult.wxUserIcon ?: "",
                nickName = loginResult.wxNickName ?: "",
                phoneNumber = loginResult.phoneNumber
            )
        }
    }

    override suspend fun logout(): CResult<Unit> {
        val token = TokenProvider.instance.accountId
        val result = userManagerApi.logout()
        return result.suspendMapIfSuccess {
            // Unlike deleteAccount, the account row stays and only its logged-in flag is cleared,
            // so the stored token remains in the database.
            accountDao.updateAlreadyLogin(token, false)
            ControlCenter.instance.dispatchLogout()
        }
    }

    override suspend fun improveAccountProfile(
        username: String,
        nickname: String,
        password: String,
        phone: String,
        email: String,
        addr: Long,
        type: Int,
        version: String,
        data: String
    ): CResult<LoginEntity2> {
        // Uses the same validation order and failure messages as register.
        if (!InputValidator.isValidPassword(password)) {
            return CResult.failed(R.string.password_unexpect_error)
        }
        if (!InputValidator.isValidPhone(phone)) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        if (!InputValidator.isValidEmail(email)) {
            return CResult.failed(R.string.email_illegal_format)
        }
        // Arguments reach the API in the order username, phone, password, nickname, which differs
        // from this method's own parameter order.
        val result =
            userManagerApi.improveAccountProfile(
                username,
                phone,
                password,
                nickname,
                email,
                addr,
                type,
                version,
                data
            )
        return result.suspendMapIfSuccess {
            saveAndReturnLoginEntity(phone, it)
        }
    }

    override suspend fun bindPhoneNumberWithWechat(
        userName: String,
        phone: String,
        code: String
    ): CResult<LoginEntity2> {
        // Only the phone is checked; userName and code go to the server unchecked.
        val valid = InputValidator.isValidPhone(phone)
        if (!valid) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        val result = userManagerApi.bindPhoneNumberWithWechat(userName, phone, code)
        return result.suspendMapIfSuccess {
            saveAndReturnLoginEntity(phone, it)
        }
    }

    override suspend fun restoreAccount(userName: String?, key: String): CResult<LoginEntity2> {
        // Only key goes to the server. userName is used locally, and a null or empty value means
        // no previous account is saved.
        val result = userManagerApi.restoreAccount(key)
        return result.suspendMapIfSuccess {
            saveAndReturnLoginEntity(userName, it)
        }
    }

    override suspend fun improveUserProfile(
        userId: Long,
        username: String,
        nickname: String,
        password: String,
        phone: String,
        email: String,
        addr: Long,
        type: Int,
        version: String,
        data: String
    ): CResult<LoginEntity2> {
        // the phone is only used to save the login result, it is not sent to the server
        val result = userManagerApi.improveUserProfile(
            userId,
            username,
            nickname,
            password,
            email,
            addr,
            type,
            version,
            data
        )
        // The phone reaches saveLoginResult without passing isValidPhone, unlike the other sign-in
        // paths.
        return result.suspendMapIfSuccess {
            saveAndReturnLoginEntity(phone, it)
        }
    }

    override suspend fun forgetPassword(
        username: String,
        oldPassword: String,
        newPassword: String,
        avatar: String
    ): CResult<Unit> {
        if (!InputValidator.isValidPhone(username)) {
            return CResult.failed(R.string.phone_illegal_format)
        }
        // Both passwords must pass the format check and then equal each other, so the pair acts as
        // a new password and its confirmation.
        if (!InputValidator.isValidPassword(oldPassword) || !InputValidator.isValidPassword(newPassword)) {
            return CResult.failed(R.string.password_unexpect_error)
        }
        if (oldPassword != newPassword) {
            return CResult.failed(R.string.two_passwords_not_the_same)
        }

        // oldPassword is sent as freshPassword; the check above makes it equal to newPassword.
        // avatar is sent as verificationCode.
        return userManagerApi.forgetPassword(
            account = username,
            freshPassword = oldPassword,
            verificationCode = avatar
        )
    }

    override suspend fun identifyAccount(password: String): CResult<Unit> {
        val valid = InputValidator.isValidPassword(password)
        if (!valid) {
            return CResult.failed(R.string.password_unexpect_error)
        }
        // The stored user row is looked up by the current account id, so the password is checked
        // against that user's phone number.
        val token = TokenProvider.instance.accountId
        val userEntity = userDao.getUser(token)
        if (userEntity == null) {
            TAG.withTag()
                .warn("UserEntity is null, may be user is already logout, or UserEntity is not saved into DB correctly")
            // A missing user row yields a failure with no message, and the server is not called.
            return CResult.failedWithoutMessage()
        }

        return userManagerApi.identifyAccount(account = userEntity.phoneNumber, password = password)
    }

    internal suspend fun saveLoginResult(username: String?, loginResult: BaseLoginResult) {
        TAG.withTag().debug("save loginResult into DB")
        // The token is dereferenced with !!, so a result without a token throws
        // NullPointerException and nothing is saved; callers must pass only results that carry
        // one. The literal true is written for every saved account.
        val accountEntity =
            AccountEntity(
                loginResult.token!!.accountId,
                loginResult.token!!.accessToken,
                loginResult.token!!.refreshToken,
                loginResult.aliyunPushId,
                true,
                loginResult.isInfoComplete,
                loginResult.isAgreeAgreement,
                loginResult.expiredTime
            )
        // The account row is written before the preference, so an exception here propagates and
        // leaves the previous account unchanged.
        accountDao.insertOrUpdateAccount(accountEntity)

        // Both conditions must hold. A valid phone with isInfoComplete false writes the token but
        // keeps the old previous account, and a null or empty username does the same.
        if (!username.isNullOrEmpty() && loginResult.isInfoComplete) {
            localStorageRepository.setPreviousAccount(username)
        }
    }

    internal suspend fun saveAndReturnLoginEntity(
        username: String?,
        loginResult: AccountLoginResult
    ): LoginEntity2 {
        saveLoginResult(username, loginResult)

        // Only the access token is returned; the refresh token and aliyunPushId are kept in the
        // database alone.
        return LoginEntity2(
            userId = loginResult.token!!.accountId,
            token = loginResult.token.accessToken,
            isProfileCompleted = loginResult.isInfoComplete,
            privacyConfirmed = loginResult.isAgreeAgreement,
            expiredTime = loginResult.expiredTime
        )
    }

    companion object {
        /**
         * Produces the tag "Data-UserManagerRepository", which is attached to every log line of
         * this class.
         */
        private val TAG = "Data-${UserManagerRepository::class.java.simpleName}"
    }
}
