package com.kk.trackerkt.ui.login

import e.a.p.b_2

/**
 * Combines the two field values for the two-password enable rule.
 */
internal object NonEmptyPairCombiner : b_2<CharSequence, CharSequence, Boolean> {

    /**
     * True only when neither text is empty.
     */
    override fun a(first: CharSequence, second: CharSequence): Boolean {
        return (first.isNotEmpty() && second.isNotEmpty())
    }
}
