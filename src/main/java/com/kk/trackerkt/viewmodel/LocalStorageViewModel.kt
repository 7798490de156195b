/*
 * Passes each call straight to the injected PrefsStore, so screens can read login state, sync
 * state and the previous account, and can set notifications.
 */
package com.kk.trackerkt.viewmodel

import com.kk.trackerkt.data.result.PrefsStore
import javax.inject.Inject

class LocalStorageViewModel @Inject constructor(private val localStorageRepository: PrefsStore) : BaseViewModel() {

    fun isLoggedIn() = localStorageRepository.isLoggedIn()

    fun isSyncEnabled() = localStorageRepository.isSyncEnabled()

    /**
     * The value goes to the notifications-enabled setting.
     */
    fun setFlag(value: Boolean) = localStorageRepository.setNotificationsEnabled(value)

    fun getStoredValue(): String = localStorageRepository.getPreviousAccount()

}
