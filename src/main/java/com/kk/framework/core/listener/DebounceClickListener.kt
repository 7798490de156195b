/*
 * Accepts a click only when more than the interval has passed since the last accepted one, keeping
 * that time as a tag on the view; negative intervals act as zero.
 */
package com.kk.framework.core.listener

import android.os.SystemClock
import android.view.View
import com.kk.framework.core.R

abstract class DebounceClickListener(
    private val intervalMillis: Int = 600
) : View.OnClickListener {

    private val debounceTagKey = R.id.core_tag_key_debounce_click
    private val currentIntervalMillis = if (intervalMillis < 0) 0 else intervalMillis

    override fun onClick(v: View) {
        if(isIntervalElapsed(v.getTag(debounceTagKey) as? Long)) {
            onDebouncedClick(v)
            v.setTag(debounceTagKey, SystemClock.elapsedRealtime())
        }
    }

    private fun isIntervalElapsed(lastClickTime: Long?): Boolean {
        if(lastClickTime == null) return true
        // Strictly greater: with 600 ms, a click exactly 600 ms after the last accepted one is
        // dropped.
        return SystemClock.elapsedRealtime() - lastClickTime > currentIntervalMillis
    }

    abstract fun onDebouncedClick(v: View)
}
