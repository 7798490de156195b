/*
 * Declares a single no-argument callback, onDismiss, for implementers to override.
 */
package com.kk.framework.core.ui.dialog

interface OnDismissListener {
    fun onDismiss()
}
