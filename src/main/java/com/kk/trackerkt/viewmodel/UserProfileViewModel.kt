package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.SessionRepository

/**
 * Every method hands its arguments to exactly one SessionRepository call inside suspend2LiveData;
 * nothing is validated or transformed here.
 */
class UserProfileViewModel(
    private val userProfileRepository: SessionRepository
) : BaseViewModel() {

    fun queryUserProfile(): LiveData<CResult<UserEntity>> = suspend2LiveData {
        userProfileRepository.getSession()
    }

    /**
     * Overloads the single-path updateUserIcon below; supplying time and accessToken routes to
     * touchSession, the path alone routes to unbindSession.
     */
    fun updateUserIcon(time: Long, accessToken: String, iconFilePath: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.touchSession(time, accessToken, iconFilePath)
    }

    fun updateUserBirthday(birthday: Long): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.expireSession(birthday)
    }

    fun updateUserEmail(password: String, newEmail: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.bindSession(password, newEmail)
    }

    fun updateUserGender(gender: Boolean): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.setSessionPersistent(gender)
    }

    fun updateUserIcon(iconFilePath: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.unbindSession(iconFilePath)
    }

    fun updateUserName(userName: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.revokeSession(userName)
    }

    /**
     * Both new passwords are passed through unchanged, so any check that they match is left to the
     * repository.
     */
    fun updateUserPassword(oldPassword: String, newFirstPassword: String, newSecondPassword: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.saveSession(oldPassword, newFirstPassword, newSecondPassword)
    }

    fun updateUserPhoneNumber(newPhoneNumber: String, verifyCode: String): LiveData<CResult<Unit>> = suspend2LiveData {
        userProfileRepository.renewSession(newPhoneNumber, verifyCode)
    }

}
