/*
 * Constraint layout that offers each incoming touch event to an optional listener first; when it
 * returns true the event is consumed here and the children never see it.
 */
package com.kk.framework.core.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class TouchInterceptConstraintLayout(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    var onTouchInterceptListener: ((MotionEvent) -> Boolean)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (onTouchInterceptListener?.invoke(ev) == true) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }
}
