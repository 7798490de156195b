package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model2.Token

/**
 * What is stored on the phone for the logged-in account (device.repository.LocalStorageRepository):
 * the account and its tokens from the database, its safe-area master switch, and the account name
 * last typed on the login screen.
 */
interface PrefsStore {
    /** The logged-in account's id (the id TokenProvider.accountId carries); 0 when none is. */
    val accountId: Long

    /** The logged-in account's refresh token; empty when none is logged in. */
    fun getRefreshToken(): String

    /** True while an account is logged in. */
    fun isLoggedIn(): Boolean

    /** The account's safe-area master switch. */
    fun isSyncEnabled(): Boolean

    /** Sets the account's safe-area master switch. */
    fun setNotificationsEnabled(enabled: Boolean)

    /** The account name last typed on the login screen. */
    fun getPreviousAccount(): String

    fun setPreviousAccount(value: String)

    /** Keeps refreshed tokens of the account [accountId]. */
    fun setSyncState(accountId: Long, tokenResult: Token)
}
