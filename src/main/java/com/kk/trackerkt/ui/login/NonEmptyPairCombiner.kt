/*
 * Turns two text values into true only when both are non-empty, for use with RxJava's combining
 * operators.
 */
package com.kk.trackerkt.ui.login

import io.reactivex.functions.BiFunction

internal object NonEmptyPairCombiner : BiFunction<CharSequence, CharSequence, Boolean> {

    override fun apply(first: CharSequence, second: CharSequence): Boolean {

        return (first.isNotEmpty() && second.isNotEmpty())
    }
}
