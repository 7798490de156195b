/*
 * Exposes account operations, from password and WeChat login through verification codes, password
 * reset, logout, deletion and profile completion, as LiveData for the UI. Each method wraps one
 * UserRepository suspend call in suspend2LiveData from BaseViewModel and forwards its arguments
 * unchanged, so the view model keeps no state between calls. Observers receive the repository's
 * CResult as it is, except in queryVerifyCode, which can run two repository calls in order and
 * stop after the first.
 */
package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.model.LoginEntity2
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.UserRepository
import com.kk.trackerkt.ui.AppConstants
import javax.inject.Inject

class UserManagerViewModel @Inject constructor(private val userManagerRepository: UserRepository) : BaseViewModel() {

    /**
     * Credentials go to the repository unchecked; no empty-string or format check happens in this
     * class.
     */
    fun login(account: String, password: String): LiveData<CResult<LoginEntity2>> =
        suspend2LiveData {
            userManagerRepository.login(account, password)
        }

    fun register(
        verifyCode: String,
        userName: String,
        password: String,
        phoneNumber: String,
        email: String,
        profile: Long,
        type: Int
    ): LiveData<CResult<LoginEntity2>> =
        suspend2LiveData {
            // The five String arguments are forwarded by position, so swapping two of them still
            // compiles; keep this order in step with register.
            userManagerRepository.register(
                verifyCode,
                userName,
                password,
                phoneNumber,
                email,
                profile,
                type
            )
        }

    fun queryDefaultUsername(): LiveData<CResult<String>> =
        suspend2LiveData {
            userManagerRepository.queryDefaultUsername()
        }

    fun checkVerifyCode(account: String, verifyCode: String, type: Int): LiveData<CResult<Unit>> =
        suspend2LiveData {
            userManagerRepository.checkVerifyCode(account, verifyCode, type)
        }

    /**
     * Both new-password fields are forwarded separately and never compared here, so whether they
     * must match is decided by the repository.
     */
    fun forgetPassword(
        account: String,
        newFirstPassword: String,
        newSecondPassword: String,
        verifyCode: String
    ): LiveData<CResult<Unit>> =
        suspend2LiveData {
            userManagerRepository.forgetPassword(account, newFirstPassword, newSecondPassword, verifyCode)
        }

    /**
     * With isLogin true, two calls run in order: the remaining-count query, then the code request.
     * For example, a successful count result whose data equals AppConstants.defaultValue yields
     * failureRes(account_not_exist) and no code is requested, while any other successful data lets
     * queryVerifyCode run. With isLogin false, only the code request runs.
     */
    fun queryVerifyCode(account: String, type: Int, isLogin: Boolean): LiveData<CResult<Int>> =
        suspend2LiveData {
            if (isLogin) {
                // Check the account first; a default status value stops the code request
                val checkResult: CResult<Int> = userManagerRepository.queryVerifyCodeRemainingCount(account, type)
                // Only a check result with isSuccess set moves on; any other result is returned as
                // a failure built from that result.
                if (!checkResult.isSuccess) {
                    CResult.failure(checkResult)
                } else {
                    when (AppConstants.defaultValue == checkResult.data) {
                        // This failure carries a string resource id rather than the count result,
                        // so the count value itself is not passed on to observers.
                        true -> CResult.failureRes(R.string.account_not_exist)
                        else -> userManagerRepository.queryVerifyCode(account, type)
                    }
                }
            } else {
                userManagerRepository.queryVerifyCode(account, type)
            }
        }

    fun identifyAccount(password: String): LiveData<CResult<Unit>> =
        suspend2LiveData {
            userManagerRepository.identifyAccount(password)
        }

    fun bindPhoneNumberWithWechat(
        wxUnionId: String,
        phoneNumber: String,
        verifyCode: String
    ): LiveData<CResult<LoginEntity2>> =
        suspend2LiveData {
            userManagerRepository.bindPhoneNumberWithWechat(wxUnionId, phoneNumber, verifyCode)
        }

    fun queryAccountStatus(account: String): LiveData<CResult<AccountStatusEntity>> =
        suspend2LiveData {
            userManagerRepository.queryAccountStatus(account)
        }

    /**
     * Neither logout nor deleteAccount takes an account argument, so no account identity is passed
     * from this class.
     */
    fun logout(): LiveData<CResult<Unit>> =
        suspend2LiveData {
            userManagerRepository.logout()
        }

    /**
     * account may be null and is passed through without a null check, and str is forwarded
     * untouched.
     */
    fun restoreAccount(account: String?, str: String): LiveData<CResult<LoginEntity2>> =
        suspend2LiveData {
            userManagerRepository.restoreAccount(account, str)
        }

    fun deleteAccount(): LiveData<CResult<Unit>> =
        suspend2LiveData {
            userManagerRepository.deleteAccount()
        }

    /**
     * Unlike login and bindPhoneNumberWithWechat, this returns WXLoginEntity rather than
     * LoginEntity2.
     */
    fun loginByWechat(code: String): LiveData<CResult<WXLoginEntity>> =
        suspend2LiveData {
            userManagerRepository.loginByWechat(code)
        }


    /**
     * isLogin is an Int here, not the Boolean flag that queryVerifyCode takes, and it is forwarded
     * without conversion.
     */
    fun improveAccountProfile(
        verifyCode: String,
        userName: String,
        password: String,
        phoneNumber: String,
        email: String,
        profile: Long,
        isLogin: Int,
        wxUnionId: String,
        wxUserIcon: String
    ): LiveData<CResult<LoginEntity2>> =
        suspend2LiveData {
            // The String and Int arguments are forwarded by position; a swapped pair compiles, so
            // keep this order matched to improveAccountProfile.
            userManagerRepository.improveAccountProfile(
                verifyCode,
                userName,
                password,
                phoneNumber,
                email,
                profile,
                isLogin,
                wxUnionId,
                wxUserIcon
            )
        }


    /**
     * The caller supplies the access token and userId directly; nothing here reads them from a
     * stored session.
     */
    fun improveUserProfile(
        status: Long,
        accessToken: String,
        userName: String,
        password: String,
        phoneNumber: String,
        email: String,
        userId: Long,
        type: Int,
        wxUnionId: String,
        wxUserIcon: String
    ): LiveData<CResult<LoginEntity2>> =
        suspend2LiveData {
            // status and userId are both Long and most others are String, so a reordered argument
            // still compiles; keep this order matched to improveUserProfile.
            userManagerRepository.improveUserProfile(
                status,
                accessToken,
                userName,
                password,
                phoneNumber,
                email,
                userId,
                type,
                wxUnionId,
                wxUserIcon
            )
        }

}
