/*
 * Exposes the user's profile query and each profile edit as LiveData of CResult for the UI. Every
 * public method forwards its arguments unchanged to the injected SessionRepository inside the
 * block passed to suspend2LiveData, which is inherited from BaseViewModel. The class holds no
 * state beyond that repository.
 */
package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.SessionRepository
import javax.inject.Inject

class UserProfileViewModel @Inject constructor(
    private val userProfileRepository: SessionRepository
) : BaseViewModel() {

    /**
     * The repository read runs inside the suspend2LiveData block, and its outcome is what the
     * returned LiveData exposes.
     */
    fun queryUserProfile(): LiveData<CResult<UserEntity>> = suspend2LiveData {
        userProfileRepository.queryUserProfile()
    }

    /**
     * Uploads the avatar with the given account id and access token (the repository's
     * three-argument updateUserIcon); updateUserIcon(path) below uploads it for the logged-in account.
     */
    fun updateUserAvatar(time: Long, accessToken: String, iconFilePath: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserIcon(time, accessToken, iconFilePath)
    }

    fun updateUserBirthday(birthday: Long): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserBirthday(birthday)
    }

    /**
     * The password is forwarded together with the new email, and this class does no validation on
     * either.
     */
    fun updateUserEmail(password: String, newEmail: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserEmail(password, newEmail)
    }

    fun updateUserGender(gender: Boolean): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserGender(gender)
    }

    fun updateUserIcon(iconFilePath: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserIcon(iconFilePath)
    }

    fun updateUserName(userName: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserName(userName)
    }

    /**
     * Both new-password entries are forwarded as given, and this method never compares them.
     */
    fun updateUserPassword(oldPassword: String, newFirstPassword: String, newSecondPassword: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserPassword(oldPassword, newFirstPassword, newSecondPassword)
    }

    /**
     * The verification code goes with the new number to the repository without any check here.
     */
    fun updateUserPhoneNumber(newPhoneNumber: String, verifyCode: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.updateUserPhoneNumber(newPhoneNumber, verifyCode)
    }

}
