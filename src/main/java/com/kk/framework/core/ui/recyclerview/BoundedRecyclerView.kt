package com.kk.framework.core.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView whose height never exceeds android:maxHeight; beyond it the list scrolls. Without
 * the attribute it measures as a plain RecyclerView.
 */
class BoundedRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val maxHeight: Int

    init {
        val attributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxHeight))
        try {
            maxHeight = attributes.getDimensionPixelSize(0, 0)
        } finally {
            attributes.recycle()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val mode = View.MeasureSpec.getMode(heightSpec)
        val size = View.MeasureSpec.getSize(heightSpec)
        // An exact height within the bound is kept as it is.
        if (maxHeight <= 0 || (mode == View.MeasureSpec.EXACTLY && size <= maxHeight)) {
            super.onMeasure(widthSpec, heightSpec)
            return
        }
        val bound = if (mode == View.MeasureSpec.UNSPECIFIED) maxHeight else minOf(size, maxHeight)
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(bound, View.MeasureSpec.AT_MOST))
    }
}
