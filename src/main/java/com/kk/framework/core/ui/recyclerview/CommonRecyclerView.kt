package com.kk.framework.core.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that reports each change of its size to one listener.
 */
class CommonRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var onSizeChangedListener: (() -> Unit)? = null

    /**
     * Replaces the listener; null removes it.
     */
    fun setOnSizeChangedListener(listener: (() -> Unit)?) {
        onSizeChangedListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onSizeChangedListener?.invoke()
    }
}
