package com.kk.trackerkt.ui.common.helper

import androidx.annotation.StringRes
import app.ui.toast.ToastUtils

/**
 * Both methods only forward to ToastUtils, one by string resource and one by text.
 */
object ToastHelper {
    fun showToastResource(@StringRes resId: Int) {
        ToastUtils.showShort(resId)
    }
    
    fun showToast(text: CharSequence) {
        ToastUtils.showShortText(text)
    }
}
