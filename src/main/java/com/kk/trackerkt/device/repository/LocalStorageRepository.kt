/*
 * Keeps the logged-in account in memory and hands out its id and tokens to the rest of the app.
 * Construction registers this object as the companion's instance and observes the live logged-in
 * account, so each change or logout updates the cached entity, the loaded flag and the
 * TokenProvider token. Reads go through loadAccountEntity, which blocks on a database query only
 * while no account is loaded. Token, area and login-state writes go to the DAOs on GlobalScope IO
 * coroutines and are not awaited.
 */
package com.kk.trackerkt.device.repository

import app.device.probe.AppContextHolder
import app.log.Logger
import com.kk.trackerkt.data.database.dao.AccountDao
import com.kk.trackerkt.data.database.dao.LocalDao
import com.kk.trackerkt.data.database.entity.AccountEntity
import com.kk.trackerkt.async.SyncTaskRunner
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.model2.Token
import com.kk.trackerkt.data.util.TokenProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import javax.inject.Inject

class LocalStorageRepository @Inject constructor(
    private val localDao: LocalDao,
    private val accountDao: AccountDao
) : PrefsStore {

    companion object {
        private val TAG = "Data-${LocalStorageRepository::class.java.simpleName}"
        private lateinit var INSTANCE: LocalStorageRepository

        /**
         * Throws if no instance has been constructed yet, since INSTANCE is lateinit; if several
         * are built, the last one constructed is returned.
         */
        fun requireInstance(): LocalStorageRepository {
            return INSTANCE
        }
    }

    /**
     * True only while an account is cached; a logout resets it so the next read queries the
     * database again.
     */
    @Volatile
    private var accountLoaded = false
    private var accountEntity: AccountEntity? = null

    init {
        INSTANCE = this
        // observeForever has no lifecycle owner, so this observer stays registered for the life of
        // the process.
        accountDao.getLoggedInAccountLive().observeForever { accountEntity ->
            if (accountEntity == null) {
                Logger.withTag(TAG).log("accountEntity is null, maybe user is logout")
                accountLoaded = false
                this@LocalStorageRepository.accountEntity = null
                // Clearing the token on logout stops later requests from carrying the old
                // account's tokens.
                TokenProvider.setToken(null)
            } else {
                Logger.withTag(TAG).log("accountEntity is changed, %s ", accountEntity)
                accountLoaded = true
                this@LocalStorageRepository.accountEntity = accountEntity
                provideToken(accountEntity)
            }
        }
    }

    // Reads the account from the database, blocking, until one has been loaded
    private fun loadAccountEntity(): AccountEntity? {
        // If the query finds no account, the flag stays false and every later read queries the
        // database again until an account appears.
        if (!accountLoaded) {
            // The inner runBlocking lets this synchronous getter wait for the suspend DAO call, so
            // the caller's thread is held until the query returns.
            accountEntity = SyncTaskRunner.runBlocking {
                runBlocking {
                    Logger.withTag(TAG).log("loading AccountEntity from database start")
                    accountDao.getLoggedInAccount()
                }
            }
            if (accountEntity == null) {
                Logger.withTag(TAG).log("load AccountEntity from database finish, AccountEntity is null, maybe user is logout")
            } else {
                accountLoaded = true
                provideToken(accountEntity!!)
                Logger.withTag(TAG).log("load AccountEntity from database finish, AccountEntity = $accountEntity")
            }
        }
        return accountEntity
    }

    override fun getPreviousAccount(): String = PreviousAccountStore.getPreviousAccount(AppContextHolder.appContext)
    
    override fun setPreviousAccount(value: String) { PreviousAccountStore.setPreviousAccount(AppContextHolder.appContext, value) }

    /**
     * 0L stands for no account, which isLoggedIn checks for.
     */
    override val accountId: Long
        get() = loadAccountEntity()?.accountId ?: 0L

    override fun isSyncEnabled(): Boolean {
        val accountId = this.accountId
        // A null result from the runner is read as sync disabled.
        return SyncTaskRunner.runBlocking {
            runBlocking {
                localDao.isAreaOpened(accountId)
            }
        } ?: false
    }

    /**
     * The refresh token, under the name TokenRepository read it by.
     */
    fun getUserName(): String = getRefreshToken()

    override fun isLoggedIn(): Boolean {
        // An account stored with id 0 also counts as logged out.
        val currAccountId = loadAccountEntity()?.let { it.accountId } ?: 0L
        return currAccountId != 0L
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        // The id is read before the launch, so the coroutine writes to the account current at call
        // time, or to 0L when none is loaded.
        val accountId = this.accountId
        GlobalScope.launch(Dispatchers.IO) { localDao.updateAreaOpened(accountId, enabled) }
    }

    fun getAccessToken(): String =  loadAccountEntity()?.accessToken ?: ""

    override fun getRefreshToken(): String =  loadAccountEntity()?.refreshToken ?: ""

    override fun setSyncState(accountId: Long, tokenResult: Token) {

        // The cache and token change at once, so getAccessToken sees the new value before the
        // database write finishes, but only when the ids match.
        loadAccountEntity()?.let { entity ->
            if (entity.accountId == accountId) {
                entity.accessToken = tokenResult.accessToken
                entity.refreshToken = tokenResult.refreshToken
                provideToken(entity)
            }
        }

        // The database is updated for the given id even when the cached account is a different
        // one.
        GlobalScope.launch(Dispatchers.IO) {
            accountDao.updateTokens(accountId, tokenResult.accessToken, tokenResult.refreshToken)
        }
    }

    fun updateAccountState(alreadyLogin: Boolean) {
        val accountId = this.accountId
        GlobalScope.launch(Dispatchers.IO) {
            Logger.withTag(TAG).log("updateAccountState account = %d, alreadyLogin = %b", accountId, alreadyLogin)
            accountDao.updateAlreadyLogin(accountId, alreadyLogin)
        }
    }

    // The logged-in account's tokens, for the requests (TokenProvider).
    private fun provideToken(entity: AccountEntity) {
        TokenProvider.setToken(Token(entity.accountId, entity.accessToken, entity.refreshToken))
    }
}
