package com.kk.trackerkt.data.util

import com.kk.trackerkt.data.model2.Token

/**
 * The signed-in account and its tokens, as the requests and the auth interceptor read them. The
 * repositories set them when an account logs in, is loaded or logs out; [ControlCenter] sets the
 * refreshed tokens. No account: id 0 and empty tokens.
 */
object TokenProvider {

    /**
     * `TokenProvider.instance`: the same object.
     */
    val instance: TokenProvider
        get() = this

    @Volatile
    var accountId: Long = 0L

    @Volatile
    var accessToken: String = ""

    @Volatile
    var refreshToken: String = ""

    fun setToken(token: Token?) {
        accountId = token?.accountId ?: 0L
        accessToken = token?.accessToken ?: ""
        refreshToken = token?.refreshToken ?: ""
    }
}
