/*
 * Lets a Kotlin lambda serve as a click handler by wrapping it in a DebounceClickListener subclass
 * whose onDebouncedClick calls it. The lambda must be crossinline because it runs inside that
 * object.
 */
package app.view

import android.view.View
import com.kk.framework.core.listener.DebounceClickListener

/**
 * 给 View 扩展防抖点击方法
 */
inline fun View.setDebounceClickListener(crossinline listener: (View) -> Unit) {
    setOnClickListener(object : DebounceClickListener() {
        override fun onDebouncedClick(view: View) {
            listener(view)
        }
    })
}
