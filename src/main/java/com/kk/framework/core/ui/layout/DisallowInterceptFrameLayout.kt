/*
 * Frame layout that, while its flag is on, asks its parent not to intercept touches before
 * dispatching each event to its own children as usual.
 */
package com.kk.framework.core.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class DisallowInterceptFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var disallowParentIntercept = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (disallowParentIntercept) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}
