/*
 * Base decoration for linear lists. It walks the attached children and asks subclasses for an
 * offset and a drawing per item. By default it leaves out the item at the last adapter position,
 * so no divider trails the list. Reverse layout is read from LinearLayoutManager so subclasses can
 * flip the divider side.
 */
package com.kk.framework.core.ui.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class LinearItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * Only LinearLayoutManager and its subclasses report reverse layout; any other manager counts
     * as not reversed.
     */
    protected fun isReverseLayout(recyclerView: RecyclerView): Boolean {
        val layoutManager = recyclerView.layoutManager
        return if (layoutManager is androidx.recyclerview.widget.LinearLayoutManager) {
            layoutManager.getReverseLayout()
        } else {
            false
        }
    }

    override fun getItemOffsets(outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State) {
        // With no adapter attached, no offset is applied.
        parent.adapter?.let {
            val position = parent.getChildAdapterPosition(child)
            val itemCount = it.getItemCount()
            // Example: with 5 items, position 4 is skipped. A removed child can report -1
            // (NO_POSITION), which is skipped only when itemCount is 0.
            if (isSkipLastItem() && position >= itemCount - 1) {
                return
            }
            applyItemOffsets(outRect, position, parent)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let {
            val itemCount = it.getItemCount()
            // Only attached children are visited, so the cost depends on visible rows rather than
            // on itemCount.
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (isSkipLastItem() && position >= itemCount - 1) {
                    continue
                }
                drawDivider(canvas, position, child, parent)
            }
        }
    }

    /**
     * Empty by default; subclasses paint here.
     */
    protected open fun drawDivider(canvas: Canvas, position: Int, child: View, parent: RecyclerView) {

    }

    /**
     * Empty by default, leaving a zero offset.
     */
    protected open fun applyItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {

    }

    /**
     * Override to false to also decorate the last item.
     */
    open fun isSkipLastItem() = true
}
