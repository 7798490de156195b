/*
 * Keeps the logged-in user's profile in step with the server and the local database. The init
 * block watches the logged-in account id. On logout it clears userId and drops the database
 * LiveData. On a new id it sets needRefresh, attaches a logging observer to that user's row and
 * dispatches a login event. queryUserProfile reads the database only when no refresh is pending
 * and a cached value exists; otherwise it fetches from the server, saves the result and clears
 * needRefresh. Each update method checks its input and calls the API, and only on success does it
 * write the change to the database (and, for most of them, post a user-info-updated event).
 */
package com.kk.trackerkt.device.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.kk.trackerkt.R
import com.kk.trackerkt.data.database.dao.AccountDao
import com.kk.trackerkt.data.database.dao.UserDao
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.messagehandler.PlainMessageHandler
import com.kk.trackerkt.message.PlainMessage
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.SessionRepository
import com.kk.trackerkt.data.server.api.UserApi
import com.kk.trackerkt.data.util.ControlCenter
import app.log.withTag
import java.io.File
import javax.inject.Inject

class UserProfileRepository @Inject constructor(
    private val eventRepository: ActionSource,
    private val accountDao: AccountDao,
    private val userDao: UserDao,
    private val userProfileApi: UserApi
) : SessionRepository {

    /**
     * Id of the current account, with 0 meaning nobody is logged in. The account observer writes
     * it, and the push handler and update methods read it, so it is volatile.
     */
    @Volatile
    private var userId = 0L
    /**
     * Database stream for the current user. Its value serves as the in-memory cache for
     * queryUserProfile and getUserEntity, and it is null while logged out.
     */
    private var userLiveData: LiveData<UserEntity?>? = null

    /**
     * 账号变更后标记为需要刷新，下次查询时从服务器拉取一次最新的资料
     */
    @Volatile
    private var needRefresh = true

    init {
        //only record user entity changed
        val userObserver = UserEntityLogger
        // This observer is never removed, so the repository follows account changes for its whole
        // lifetime.
        accountDao.getLoggedInAccountIdLive().observeForever { accountId ->
            if (accountId == null) {
                withTag(TAG).debug("accountId is null, maybe user is logout")
                this.userId = 0
                if (userLiveData != null) {
                    withTag(TAG).debug("Previous DBSource is exist, remove observer from previous DBSource")
                    userLiveData!!.removeObserver(userObserver)
                }
                userLiveData = null
            } else if (this.userId == accountId) {
                withTag(TAG).debug("accountId is not changed, do nothing")
            } else {
                // Set before the new stream is attached, so the first query for the new account
                // goes to the server even if a cached row already exists.
                needRefresh = true
                withTag(TAG).debug("accountId is changed, reload UserEntity by new accountId(%d)", accountId)
                this.userId = accountId
                // The old user's stream is detached before it is replaced; otherwise it would keep
                // a forever observer.
                if (userLiveData != null) {
                    withTag(TAG).debug("Previous DBSource is exist, remove observer from previous DBSource")
                    userLiveData!!.removeObserver(userObserver)
                }
                userLiveData = null
                //Once User is logged in, load user profile from database
                userLiveData = userDao.getUserLiveData(accountId)
                userLiveData?.observeForever(userObserver)
                //Make a login event after user entity is created
                ControlCenter.instance.dispatchLogin()
            }
        }
        //register message processor to handle login invalid message
        PushSDKWrapper.instance.registerProcessor(object : PlainMessageHandler() {
            override fun onProcess(message: PlainMessage) {
                // Login-invalid pushes are only acted on while some account is set.
                if (userId == 0L) {
                    withTag(TAG).debug("received login invalid message, accountId = 0, discard it")
                } else {
                    withTag(TAG).debug("received login invalid message, accountId = %d, dispatch it", userId)
                    ControlCenter.instance.tryDispatchLoginInvalid()
                }
            }
        })
    }

    override suspend fun queryUserProfile(): CResult<UserEntity> {
        //未标记刷新且内存中已有缓存时，直接从本地数据库中读取
        if (!needRefresh && userLiveData?.value != null) {
            val user: UserEntity? = userDao.getUser(userId)
            // The database read is wrapped as success even when getUser returns null. It is passed
            // through mapIfSuccess with UserEntityFactory.
            return CResult.success(user).mapIfSuccess(UserEntityFactory)
        }
        //do request from server
        if (needRefresh) {
            withTag(TAG).debug("Request user profile from server after login")
        } else {
            withTag(TAG).debug("The cache of user profile is null, request it from server")
        }
        // needRefresh is cleared only inside the success mapping, so a failed fetch leaves it set
        // and the next query retries the server.
        return userProfileApi.queryUserProfile().suspendMapIfSuccess {
            //拉取成功后清除刷新标记，并保存到本地数据库
            needRefresh = false
            userDao.insertOrUpdateUser(it)
            it
        }
    }

    override suspend fun updateUserName(name: String): CResult<Unit> {
        // The id is captured before any suspension, so the database write targets the account that
        // started the update even if userId changes during the call.
        val currentUserId = userId
        val entity: UserEntity? = getUserEntity(currentUserId)
        if (entity == null) {
            return CResult.failedWithDefault()
        }
        // The API takes the whole profile, so the birthday and gender that are not being changed
        // come from the stored entity.
        return userProfileApi.updateUserProfile(name, entity.birthday, entity.gender)
            .suspendMapIfSuccess {
                userDao.updateUserName(currentUserId, name)
                //通知用户资料已变更
                eventRepository.getUserInfoUpdatedEvent().post(null)
            }
    }

    override suspend fun updateUserGender(male: Boolean): CResult<Unit> {
        val currentUserId = userId
        val entity: UserEntity? = getUserEntity(currentUserId)
        // Gender is encoded as 1 for male and 2 otherwise.
        val gender = if (male) 1 else 2
        if (entity == null) {
            return CResult.failedWithDefault()
        }
        return userProfileApi.updateUserProfile(
            entity.userName,
            entity.birthday,
            gender
        ).suspendMapIfSuccess {
            userDao.updateGender(currentUserId, gender)
            //通知用户资料已变更
            eventRepository.getUserInfoUpdatedEvent().post(null)
        }
    }

    override suspend fun updateUserBirthday(birthday: Long): CResult<Unit> {
        val currentUserId = userId
        val entity: UserEntity? = getUserEntity(currentUserId)
        if (entity == null) {
            return CResult.failedWithDefault()
        }
        return userProfileApi.updateUserProfile(
            entity.userName,
            birthday,
            entity.gender
        ).suspendMapIfSuccess {
            userDao.updateBirthday(currentUserId, birthday)
            //通知用户资料已变更
            eventRepository.getUserInfoUpdatedEvent().post(null)
        }
    }

    override suspend fun updateUserEmail(password: String, email: String): CResult<Unit> {
        // Checks run before any network call. When both inputs are malformed, only the password
        // error is reported.
        if (!InputValidator.isValidPassword(password)) {
            return CResult.failedWithResId(R.string.signin_format_error_password)
        } else if (!InputValidator.isValidEmail(email)) {
            return CResult.failedWithResId(R.string.signin_format_error_email)
        }
        val currentUserId = userId
        return userProfileApi.updateUserEmail(password, email)
            .suspendMapIfSuccess {
                userDao.updateEmail(currentUserId, email)
                //通知用户资料已变更
                eventRepository.getUserInfoUpdatedEvent().post(null)
            }
    }

    override suspend fun updateUserPhoneNumber(phoneNumber: String, password: String): CResult<Unit> {
        if (!InputValidator.isValidPhone(phoneNumber)) {
            return CResult.failedWithResId(R.string.invalid_phone)
        }
        val currentUserId = userId
        return userProfileApi.updateUserPhoneNumber(phoneNumber, password)
            .suspendMapIfSuccess {
                userDao.updatePhoneNumber(currentUserId, phoneNumber)
                //通知用户资料已变更
                eventRepository.getUserInfoUpdatedEvent().post(null)
            }
    }

    override suspend fun updateUserPassword(
        oldPassword: String,
        newPassword: String,
        confirmPassword: String
    ): CResult<Unit> {
        // Checks run in order: old password format, then new and confirm format, then equality.
        // The mismatch message therefore appears only when both new values are well-formed.
        if (!InputValidator.isValidPassword(oldPassword)) {
            return CResult.failedWithResId(R.string.signin_format_error_password)
        } else if (!InputValidator.isValidPassword(newPassword) || !InputValidator.isValidPassword(
                confirmPassword
            )
        ) {
            return CResult.failedWithResId(R.string.signin_format_error_password)
        } else if (newPassword != confirmPassword) {
            return CResult.failedWithResId(R.string.signin_not_same_password)
        }
        // The password is not stored locally, so there is no database write and no event.
        return userProfileApi.updateUserPassword(oldPassword, newPassword)
    }

    /**
     * This overload works on an explicit account and token. It writes the icon for that accountId,
     * not the current userId, and posts no update event.
     */
    override suspend fun updateUserIcon(accountId: Long, accessToken: String, path: String): CResult<Unit> {
        if (path.isEmpty()) {
            return CResult.failedWithResId(R.string.icon_format_error)
        }
        val file = File(path)
        if (!file.exists()) {
            return CResult.failedWithResId(R.string.icon_format_error)
        }
        // The success value from the API is what gets stored as the user's icon.
        return userProfileApi.updateUserIcon(accountId, accessToken, path).suspendMapIfSuccess {
            userDao.updateUserIcon(accountId, it)
        }
    }

    override suspend fun updateUserIcon(path: String): CResult<Unit> {
        if (path.isEmpty()) {
            return CResult.failedWithResId(R.string.icon_format_error)
        }
        val file = File(path)
        if (!file.exists()) {
            return CResult.failedWithResId(R.string.icon_format_error)
        }
        val currentUserId = userId
        return userProfileApi.updateUserIcon(path)
            .suspendMapIfSuccess {
                userDao.updateUserIcon(currentUserId, it)
                //通知用户资料已变更
                eventRepository.getUserInfoUpdatedEvent().post(null)
            }
    }

    /**
     * Supplies a new default UserEntity when invoked; it is handed to mapIfSuccess in
     * queryUserProfile.
     */
    private object UserEntityFactory : () -> UserEntity {
        override fun invoke(): UserEntity {
            return UserEntity()
        }
    }

    /**
     * Looks up a user's entity, first from memory and then from the database. The LiveData value
     * is used only while the requested id is still the current one, because that stream belongs to
     * userId. Otherwise, or when the value is null, the row is read from the database. It returns
     * null when neither source has the entity, and callers turn that into a default failure.
     */
    private suspend fun getUserEntity(currentUserId: Long): UserEntity? {
        var entity: UserEntity? = null
        if (currentUserId == userId) {
            entity = userLiveData?.value
        }
        if (entity == null) {
            entity = userDao.getUser(currentUserId)
        }
        if (entity == null) {
            withTag(TAG).warn("UserEntity is null, may be user is already logout, or UserEntity is not saved into DB correctly")
        }
        return entity
    }

    /**
     * Only logs each emission of the user's database row; it changes no state.
     */
    private object UserEntityLogger : Observer<UserEntity?> {
        override fun onChanged(user: UserEntity?) {
            if (user == null) {
                withTag(TAG).debug("UserEntity from Database is null, may be the cache of UserEntity is not exist")
            } else {
                withTag(TAG).debug("UserEntity from Database is changed, post it")
            }
        }
    }

    companion object {
        /**
         * Log tag built from the class's simple name with a "Data-" prefix.
         */
        private val TAG = "Data-${UserProfileRepository::class.java.simpleName}"
    }
}
