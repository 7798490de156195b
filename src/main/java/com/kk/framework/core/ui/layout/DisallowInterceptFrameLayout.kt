package com.kk.framework.core.ui.layout

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class DisallowInterceptFrameLayout(
    context: Context
) : FrameLayout(context) {

    var disallowParentIntercept = false

    /**
     * The request is repeated on every event, because a parent resets the disallow flag when a new
     * gesture starts.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (disallowParentIntercept) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}
