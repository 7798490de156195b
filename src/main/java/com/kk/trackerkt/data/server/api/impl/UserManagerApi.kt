/*
 * Turns each DeviceApi2 call into one AccountApi2 request. The caller's arguments are packed into
 * a request object inside a withToken or withoutToken block. The CResult from that block is then
 * finished either by mapIfSuccess with a zero-argument factory or by withEmptyData, which yields
 * CResult<Unit>. queryVerifyCode is the only method that adds a second step, mapData with
 * MillisToSecondsMapper. No method calls another, and the class keeps no state beyond the injected
 * service; values that can change between calls (the location from AppContextHolder.appContext,
 * TokenProvider's accountId, the phone serial from CryptoHelper) are read inside the block each
 * time it runs.
 */
package com.kk.trackerkt.data.server.api.impl

import app.device.probe.AppContextHolder
import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.model.LocationEntity
import com.kk.trackerkt.data.model2.AccountLoginResult
import com.kk.trackerkt.data.model2.WxLoginResult
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.server.api.DeviceApi2
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.BaseRequest
import com.kk.trackerkt.data.server.request.BindAccountRequest
import com.kk.trackerkt.data.server.request.CheckVerifyCodeRequest
import com.kk.trackerkt.data.server.request.IdentityInfoRequest
import com.kk.trackerkt.data.server.request.ImproveAccountProfileRequest
import com.kk.trackerkt.data.server.request.LoginByWechatRequest
import com.kk.trackerkt.data.server.request.LoginRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.RegisterAccountRequest
import com.kk.trackerkt.data.server.request.RegisterRequest
import com.kk.trackerkt.data.server.request.RenewRequest
import com.kk.trackerkt.data.server.request.ResetPasswordRequest
import com.kk.trackerkt.data.server.request.UserProfileRequest
import com.kk.trackerkt.data.server.request.VerificationCodeRequest
import com.kk.trackerkt.data.server.service.AccountApi2
import com.kk.trackerkt.data.util.TokenProvider
import javax.inject.Inject

/**
 * Implements DeviceApi2 on top of AccountApi2. Each method sends one service request and converts
 * the result with a factory or mapper from this package. Only deleteAccount, logout and
 * identifyAccount run inside withToken; the rest use withoutToken.
 */
class UserManagerApi @Inject constructor(
    private val userManagerService: AccountApi2
) : DeviceApi2 {

    /**
     * Sends the same VerificationCodeRequest as queryVerifyCode, but to
     * requestVerificationCodeNumber; on success the Int comes from ZeroProvider, so it is 0.
     */
    override suspend fun queryVerifyCodeRemainingCount(
        account: String,
        type: Int
    ): CResult<Int> {
        return withoutToken {
            userManagerService.requestVerificationCodeNumber(
                VerificationCodeRequest(
                    account = account,
                    type = type
                )
            )
        }.mapIfSuccess(ZeroProvider)
    }

    /**
     * On success the data comes from DefaultTimeoutProvider (60000) and is then mapped to seconds,
     * giving 60. The mapper must see milliseconds: run on the already-mapped 60, it would give
     * max(60, 1000) / 1000 = 1.
     */
    override suspend fun queryVerifyCode(
        account: String,
        type: Int
    ): CResult<Int> {
        return withoutToken {
            userManagerService.sendVerificationCode(
                VerificationCodeRequest(
                    account = account,
                    type = type
                )
            )
        }
            .mapIfSuccess(DefaultTimeoutProvider)
            .mapData(MillisToSecondsMapper)
    }

    /**
     * phoneNumber and email may be null and are passed into AccountInfo unchanged; the other
     * fields are required. On success the result comes from RestoreAccountResponseFactory.
     */
    override suspend fun register(
        verificationCode: String,
        userName: String,
        password: String,
        phoneNumber: String?,
        email: String?,
        birthday: Long,
        sex: Int
    ): CResult<AccountLoginResult> {
        return withoutToken {
            val accountInfo = RegisterRequest.AccountInfo(
                userName = userName,
                password = password,
                phoneNumber = phoneNumber,
                email = email,
                birthday = birthday,
                sex = sex
            )
            // The location is built when the block runs, not when the api is constructed, so each
            // registration carries the location at call time; loginByWechat does the same.
            val location = LocationEntity.factory.create(AppContextHolder.appContext)
            userManagerService.register(
                RegisterRequest(
                    accountInfo = accountInfo,
                    location = location,
                    verificationCode = verificationCode
                )
            )
        }.mapIfSuccess(RestoreAccountResponseFactory)
    }

    /**
     * Takes no input and sends a bare BaseRequest; on success the String comes from
     * EmptyStringFactory.
     */
    override suspend fun queryDefaultUsername(): CResult<String> {
        return withoutToken {
            userManagerService.getDefaultName(BaseRequest())
        }.mapIfSuccess(EmptyStringFactory)
    }

    /**
     * The verificationCode parameter travels as the request's verifyCode field. Any data in the
     * response is dropped, so callers learn only success or failure.
     */
    override suspend fun checkVerifyCode(
        account: String,
        verificationCode: String,
        type: Int
    ): CResult<Unit> {
        return withoutToken {
            userManagerService.verifyCode(
                CheckVerifyCodeRequest(
                    account = account,
                    verifyCode = verificationCode,
                    type = type
                )
            )
        }.withEmptyData()
    }

    /**
     * The account string is the only field of IdentityInfoRequest; on success the entity comes
     * from AccountStatusFactory.
     */
    override suspend fun queryAccountStatus(account: String): CResult<AccountStatusEntity> {
        return withoutToken {
            userManagerService.getIdentityInfo(
                IdentityInfoRequest(
                    account = account
                )
            )
        }.mapIfSuccess(AccountStatusFactory)
    }

    /**
     * Takes no argument, and withEmptyData reduces the outcome to success or failure.
     */
    override suspend fun deleteAccount(): CResult<Unit> {
        // accountId is read from TokenProvider when the block runs rather than
        // passed in. The delete targets whichever account is held at that moment.
        return withToken {
            userManagerService.deleteAccount(TokenProvider.instance.accountId)
        }.withEmptyData()
    }

    /**
     * Builds a RegisterAccountRequest with the raw password as unencryptedPassword, whereas
     * identifyAccount uses LoginRequest for the same two values.
     */
    override suspend fun login(account: String, password: String): CResult<AccountLoginResult> {
        return withoutToken {
            userManagerService.login(
                RegisterAccountRequest(
                    account = account,
                    unencryptedPassword = password
                )
            )
        }.mapIfSuccess(LoginResponseFactory)
    }

    /**
     * Unlike login, it sends no account or password, only the code and a location built at call
     * time, and it returns a WxLoginResult.
     */
    override suspend fun loginByWechat(code: String): CResult<WxLoginResult> {
        return withoutToken {
            val location = LocationEntity.factory.create(AppContextHolder.appContext)
            userManagerService.wxLogin(
                LoginByWechatRequest(
                    code = code,
                    location = location
                )
            )
        }.mapIfSuccess(LoginResponseFactoryWechat)
    }

    /**
     * LogoutRequest is built with no arguments, so nothing caller-specific goes into the body from
     * here; withToken wraps the call.
     */
    override suspend fun logout(): CResult<Unit> {
        return withToken {
            userManagerService.logout(LogoutRequest())
        }.withEmptyData()
    }

    /**
     * type is always 1 here, whatever the caller passes. phoneNumber, password, email, wxUnionId
     * and wxHeadimg may be null and are forwarded unchanged, and the call runs without a token.
     */
    override suspend fun improveAccountProfile(
        verificationCode: String,
        phoneNumber: String?,
        password: String?,
        userName: String,
        email: String?,
        birthday: Long,
        sex: Int,
        wxUnionId: String?,
        wxHeadimg: String?
    ): CResult<AccountLoginResult> {
        return withoutToken {
            userManagerService.updateWxUserInfo(
                ImproveAccountProfileRequest(
                    birthday = birthday,
                    email = email,
                    password = password,
                    phoneNumber = phoneNumber,
                    sex = sex,
                    verificationCode = verificationCode,
                    type = 1,
                    userName = userName,
                    wxUnionId = wxUnionId,
                    wxHeadimg = wxHeadimg
                )
            )
        }.mapIfSuccess(ImproveAccountResponseFactory)
    }

    /**
     * All three inputs may be null and are forwarded unchanged, with verificationCode sent as
     * verifyCode; on success the result comes from UserResponseFactory.
     */
    override suspend fun bindPhoneNumberWithWechat(
        wxUnionId: String?,
        phoneNumber: String?,
        verificationCode: String?
    ): CResult<AccountLoginResult> {
        return withoutToken {
            userManagerService.bindRegisteredAccount(
                BindAccountRequest(
                    wxUnionId = wxUnionId,
                    phoneNumber = phoneNumber,
                    verifyCode = verificationCode
                )
            )
        }.mapIfSuccess(UserResponseFactory)
    }

    /**
     * Runs under withToken and calls saveAccount with a LoginRequest holding the raw password; any
     * response data is dropped.
     */
    override suspend fun identifyAccount(account: String, password: String): CResult<Unit> {
        return withToken {
            userManagerService.saveAccount(
                LoginRequest(
                    account = account,
                    unencryptedPassword = password
                )
            )
        }.withEmptyData()
    }

    /**
     * The info string is forwarded unchanged inside a RenewRequest; on success the result comes
     * from RestoreResponseFactory.
     */
    override suspend fun restoreAccount(info: String): CResult<AccountLoginResult> {
        return withoutToken {
            userManagerService.renewAccount(
                RenewRequest(info = info)
            )
        }.mapIfSuccess(RestoreResponseFactory)
    }

    /**
     * Runs without a token, and only success or failure comes back.
     */
    override suspend fun forgetPassword(
        account: String,
        freshPassword: String,
        verificationCode: String
    ): CResult<Unit> {
        // The new password is sent as freshPassword and the code as verificationCode, matching
        // ResetPasswordRequest's field names.
        return withoutToken {
            userManagerService.forgetPassword(
                ResetPasswordRequest(
                    account = account,
                    password = freshPassword,
                    verifyCode = verificationCode
                )
            )
        }.withEmptyData()
    }

    override suspend fun improveUserProfile(
        accountId: Long,
        token: String?,
        userName: String,
        password: String,
        email: String?,
        birthday: Long,
        sex: Int,
        wxUnionId: String,
        wxHeadimg: String
    ): CResult<AccountLoginResult> {
        // The account is not signed in yet (its profile is incomplete), so TokenProvider holds no
        // token: the caller's token argument, possibly null, is passed to uploadWxUserInfo instead.
        return withoutToken {
            // The serial is read on every call. token, device and the request body are passed
            // positionally in that order. Unlike improveAccountProfile, here password, wxUnionId
            // and wxHeadimg are non-null and accountId is sent.
            val device = CryptoHelper.getPhoneSerial()
            userManagerService.uploadWxUserInfo(
                token,
                device,
                UserProfileRequest(
                    birthday = birthday,
                    email = email,
                    password = password,
                    userName = userName,
                    sex = sex,
                    accountId = accountId,
                    wxUnionId = wxUnionId,
                    wxHeadimg = wxHeadimg
                )
            )
        }.mapIfSuccess(ImproveUserResponseFactory)
    }
}
