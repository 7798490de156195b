/*
 * A Function3 turns the three password fields into one flag that is true only when all three are
 * non-empty, which combineLatest uses.
 */
package com.kk.trackerkt.ui.mine.accountsecurity

import io.reactivex.functions.Function3

internal object PasswordValidator : Function3<CharSequence, CharSequence, CharSequence, Boolean> {
    override fun apply(

        oldPassword: CharSequence,
        newFirstPassword: CharSequence,
        newSecondPassword: CharSequence
    ): Boolean {
        return oldPassword.isNotEmpty() && newFirstPassword.isNotEmpty() && newSecondPassword.isNotEmpty()
    }


}
