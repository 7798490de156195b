/*
 * Declares a single no-argument callback, onAction, for implementers to override.
 */
package com.kk.framework.core.ui.dialog

interface OnActionListener {
    fun onAction()
}
