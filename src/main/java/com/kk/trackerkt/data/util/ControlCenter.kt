package com.kk.trackerkt.data.util

import android.os.Handler
import android.os.Looper
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.server.ServiceLocator
import com.kk.trackerkt.data.server.api.LoginApi
import com.kk.trackerkt.data.server.api.impl.TokenApiImpl
import com.kk.trackerkt.data.server.service.AccountApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * What withToken does when the server turns a session down: refresh the access token, or tell
 * the app (HostCallbacks) that the account was signed in elsewhere or that its login timed out.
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
     * Trades the refresh token for new tokens and keeps them in TokenProvider. Calls made while a
     * refresh runs wait for that one.
     */
    @Synchronized
    fun tryRefreshAccessToken(): Deferred<Unit> {
        refreshing?.takeIf { it.isActive }?.let { return it }
        return GlobalScope.async(Dispatchers.IO) {
            val result = loginApi.refreshAccessToken(TokenProvider.refreshToken)
            if (result.isLoading) {
                TokenProvider.setToken(result.data)
            }
        }.also { refreshing = it }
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
