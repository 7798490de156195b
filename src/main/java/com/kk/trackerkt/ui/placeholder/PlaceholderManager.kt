/*
 * Shows or hides a PlaceholderView inside a given parent, reusing the first such child or adding a
 * new one. show configures it for an integer placeholder type and wraps the optional callback,
 * while hide touches only the first PlaceholderView found.
 */
package com.kk.trackerkt.ui.placeholder

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

/**
 * func: 占位管理
 */
object PlaceholderManager {
    /** The object itself, for callers that reach it as `PlaceholderManager.instance`. */
    val instance: PlaceholderManager get() = this

    /**
     * 显示占位页面
     */
    fun show(
        parentView: ViewGroup,
        placeholderType: Int,
        clickListener: (() -> Unit)? = null
    ) {
        var placeholderView: PlaceholderView? = null
        parentView.children.forEach {
            if (placeholderView == null && it is PlaceholderView) {
                placeholderView = it
                return@forEach
            }
        }
        // An existing placeholder keeps its place in the child order and is not moved to the top
        // as the loading overlay is.
        if (placeholderView == null) {
            placeholderView = PlaceholderView(parentView.context)
            parentView.addView(placeholderView)
        }
        // The callback is wrapped even when it is null, so the button always gets a listener, and
        // one that does nothing when no callback is given.
        placeholderView!!.configure(placeholderType, View.OnClickListener { clickListener?.invoke() })
    }

    /**
     * 隐藏占位页面
     */
    fun hide(parentView: ViewGroup) {
        parentView.children.forEach {
            if (it is PlaceholderView) {
                it.hide()
                return
            }
        }
    }
}
