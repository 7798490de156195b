/*
 * Declares a single no-argument callback, onConfirm, for implementers to override.
 */
package com.kk.framework.core.ui.dialog

interface OnConfirmListener {
    fun onConfirm()
}
