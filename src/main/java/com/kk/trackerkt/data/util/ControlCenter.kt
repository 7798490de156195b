package com.kk.trackerkt.data.util

import android.os.Handler
import android.os.Looper
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.data.server.ServiceLocator
import com.kk.trackerkt.data.server.api.LoginApi
import com.kk.trackerkt.data.server.api.impl.TokenApiImpl
import com.kk.trackerkt.data.server.service.AccountApi
import com.kk.trackerkt.device.repository.TokenRepository
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * What withToken does when the server turns a session down: refresh the access token, or tell
 * the app (HostCallbacks) that the account was signed in elsewhere or that its login timed out. And
 * what the repositories report of a session: an account logged in, or logged out.
 */
object ControlCenter {

    /**
     * `ControlCenter.instance`: the same object.
     */
    val instance: ControlCenter
        get() = this

    private val loginApi: LoginApi by lazy { TokenApiImpl(ServiceLocator.getService(AccountApi::class.java)) }

    private val mainHandler = Handler(Looper.getMainLooper())

    private var refreshing: Deferred<Unit>? = null

    // The access token of the session whose end was last dispatched.
    private var endedToken: String? = null

    /**
     * Trades the refresh token for new tokens and keeps them in TokenProvider; with the app's
     * TokenRepository, also in the database. Calls made while a refresh runs wait for that one.
     */
    @Synchronized
    fun tryRefreshAccessToken(): Deferred<Unit> {
        refreshing?.takeIf { it.isActive }?.let { return it }
        return GlobalScope.async(Dispatchers.IO) {
            val tokenRepository = TokenRepository.INSTANCE
            if (tokenRepository != null) {
                tokenRepository.refreshAccessToken()
                return@async
            }
            val result = loginApi.refreshAccessToken(TokenProvider.refreshToken)
            if (result.isSuccess) {
                TokenProvider.setToken(result.data)
            }
        }.also { refreshing = it }
    }

    /**
     * An account logged in: the push device id goes to the server, which pushes messages only to
     * the accounts that sent one.
     */
    fun dispatchLogin() {
        val deviceId = PushSDKWrapper.deviceId ?: return
        val tokenRepository = TokenRepository.INSTANCE ?: return
        GlobalScope.launch(Dispatchers.IO) {
            // The tokens reach TokenProvider through LocalStorageRepository's own observer of the
            // login, which may run after the caller's.
            withTimeoutOrNull(10_000) { while (TokenProvider.accountId == 0L) delay(50) }
            tokenRepository.uploadAliyunDeviceToken(deviceId)
        }
    }

    /** The account logged out, or was deleted: no request carries its tokens any more. */
    fun dispatchLogout() {
        TokenProvider.setToken(null)
    }

    /** The account was signed in on another phone (server code 10020). */
    fun tryDispatchLoginInvalid() = dispatchSessionEnd(HostCallbacks.signedInElsewhereListener)

    /** The login is no longer valid and could not be refreshed. */
    fun tryDispatchLoginTimeout() = dispatchSessionEnd(HostCallbacks.tokenExpiredListener)

    // Once per session: the calls that fail together report it once, on the main thread.
    @Synchronized
    private fun dispatchSessionEnd(listener: (() -> Unit)?) {
        val token = TokenProvider.accessToken
        if (token == endedToken) {
            return
        }
        endedToken = token
        listener?.let { mainHandler.post(it) }
    }
}
