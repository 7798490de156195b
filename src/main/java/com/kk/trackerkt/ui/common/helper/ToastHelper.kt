package com.kk.trackerkt.ui.common.helper

import androidx.annotation.StringRes

/**
 * Both methods only forward to c_2, one by string resource and one by text.
 */
object ToastHelper {
    fun showToastResource(@StringRes resId: Int) {
        c.g.a.a.k.b.c_2.e(resId)
    }
    
    fun showToast(text: CharSequence) {
        c.g.a.a.k.b.c_2.f(text)
    }
}
