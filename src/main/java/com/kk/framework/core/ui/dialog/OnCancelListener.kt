/*
 * Declares a single no-argument callback, onCancel, for implementers to override.
 */
package com.kk.framework.core.ui.dialog

interface OnCancelListener {
    fun onCancel()
}
