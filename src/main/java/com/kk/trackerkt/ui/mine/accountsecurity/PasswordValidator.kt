package com.kk.trackerkt.ui.mine.accountsecurity

import e.a.p.d_2

/**
 * True only when all three fields are non-empty; their contents are never compared.
 */
internal object PasswordValidator : d_2<CharSequence, CharSequence, CharSequence, Boolean> {
    override fun a(
        oldPassword: CharSequence,
        newFirstPassword: CharSequence,
        newSecondPassword: CharSequence
    ): Boolean {
        return oldPassword.isNotEmpty() && newFirstPassword.isNotEmpty() && newSecondPassword.isNotEmpty()
    }


}
