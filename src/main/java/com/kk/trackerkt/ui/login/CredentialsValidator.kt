/*
 * Enables a login only when both the account text and the password text are non-empty.
 */
package com.kk.trackerkt.ui.login

import io.reactivex.functions.BiFunction

/**
 * 数据校验
 */
internal object CredentialsValidator : BiFunction<CharSequence, CharSequence, Boolean> {
    override fun apply(account: CharSequence, password: CharSequence): Boolean {
        return account.isNotEmpty() && password.isNotEmpty()
    }
}
