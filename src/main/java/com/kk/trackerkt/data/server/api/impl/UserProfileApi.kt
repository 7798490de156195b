/*
 * Implements UserApi by building a request object or multipart body for each profile operation and
 * passing it to one of two injected service interfaces. Each call except the device-number icon
 * upload runs inside withToken. That upload runs inside withoutToken. The wrapped result is then
 * reshaped, either by withEmptyData into a CResult<Unit> or by mapIfSuccess into a fixed value.
 * The token-wrapped icon upload and the profile query read the account id from the shared
 * TokenProvider.instance instead of taking it as an argument.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.server.api.MultipartBodyBuilder
import com.kk.trackerkt.data.server.api.UserApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.ChangeEmailRequest
import com.kk.trackerkt.data.server.request.ChangePasswordRequest
import com.kk.trackerkt.data.server.request.PhoneVerifyRequest
import com.kk.trackerkt.data.server.request.UserInfoRequest
import com.kk.trackerkt.data.server.service.AccountSettingsApi
import com.kk.trackerkt.data.server.service.IconUploadApi
import com.kk.trackerkt.data.util.TokenProvider
import java.io.File
import javax.inject.Inject

/**
 * Holds no state of its own; iconService takes the icon uploads and userProfileService takes every
 * other account call.
 */
class UserProfileApi @Inject constructor(private val iconService: IconUploadApi, private val userProfileService: AccountSettingsApi) : UserApi {

    override suspend fun updateUserEmail(refreshPasswd: String, email: String): CResult<Unit> {
        return withToken {
            userProfileService.updateEmail(ChangeEmailRequest(refreshPasswd, email))
        }.withEmptyData()
    }

    /**
     * Builds the multipart body from the account id in TokenProvider and the given file path; on
     * success the response is replaced by an empty string.
     */
    override suspend fun updateUserIcon(filePath: String): CResult<String> {
        return withToken {
            iconService.uploadAccountIcon(
                MultipartBodyBuilder.buildIconUploadBody(
                    TokenProvider.instance.accountId,
                    File(filePath)
                )
            )
        }.mapIfSuccess {
            ""
        }
    }

    override suspend fun queryUserProfile(): CResult<UserEntity> {
        return withToken {
            userProfileService.getAccountById(TokenProvider.instance.accountId)
        }.mapIfSuccess {
            UserEntity()
        }
    }

    /**
     * Used when the caller supplies the account id and device number. The device number and the
     * serial from CryptoHelper are sent alongside the multipart body.
     */
    override suspend fun updateUserIcon(accountId: Long, deviceNo: String, filePath: String): CResult<String> {
        return withoutToken {
            val phoneSerial = CryptoHelper.getPhoneSerial()
            iconService.uploadAccountIconWithDeviceNo(
                deviceNo,
                phoneSerial,
                MultipartBodyBuilder.buildIconUploadBody(accountId, File(filePath))
            )
        }.mapIfSuccess {
            ""
        }
    }

    override suspend fun updateUserPhoneNumber(phoneNumber: String, verificationCode: String): CResult<Unit> {
        return withToken {
            userProfileService.updatePhoneNumber(PhoneVerifyRequest(phoneNumber, verificationCode))
        }.withEmptyData()
    }

    /**
     * Sends name, account id and sex together as one UserInfoRequest through getAccountInfo,
     * keeping only success or failure.
     */
    override suspend fun updateUserProfile(userName: String, accountId: Long, sex: Int): CResult<Unit> {
        return withToken {
            userProfileService.getAccountInfo(
                UserInfoRequest(userName, accountId, sex)
            )
        }.withEmptyData()
    }

    override suspend fun updateUserPassword(passwd: String, freshPassword: String): CResult<Unit> {
        return withToken {
            userProfileService.updatePassword(ChangePasswordRequest(passwd, freshPassword))
        }.withEmptyData()
    }
}
