/*
 * Draws a divider drawable across the width of a vertically stacked list. Each item reserves the
 * drawable's intrinsic height, below it normally or above it in reverse layout.
 * LinearItemDecoration decides which items get a divider, and this class supplies the offset and
 * where the drawable is painted.
 */
package com.kk.framework.core.ui.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class HorizontalDividerItemDecoration(private val divider: Drawable) : LinearItemDecoration() {
    /**
     * Reused across draw calls to avoid allocating a Rect per child.
     */
    private val bounds = Rect()

    override fun drawDivider(canvas: Canvas, position: Int, child: View, parent: RecyclerView) {
        val left: Int
        val right: Int
        val top: Int
        val bottom: Int
        // With clipToPadding, the divider spans only the padded content area.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
        } else {
            left = 0
            right = parent.width
        }
        // The bounds include decorations and margins, so their edge is where the reserved offset
        // ends.
        parent.getDecoratedBoundsWithMargins(child, bounds)

        if (isReverseLayout(parent)) {
            // translationY is added so the divider follows animated items. In reverse layout the
            // divider sits in the top offset.
            top = bounds.top + child.translationY.roundToInt()
            bottom = top + divider.intrinsicHeight
        } else {
            bottom = bounds.bottom + child.translationY.roundToInt()
            // Example: bounds.bottom 300, translationY 0 and intrinsicHeight 2 give top 298 and
            // bottom 300.
            top = bottom - divider.intrinsicHeight
        }

        divider.setBounds(left, top, right, bottom)
        divider.draw(canvas)
    }

    override fun applyItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        if (isReverseLayout(parent)) {
            // Indexed assignment calls Rect.set(left, top, right, bottom), reserving the divider
            // height at the top.
            outRect[0, divider.intrinsicHeight, 0] = 0
        } else {
            outRect[0, 0, 0] = divider.intrinsicHeight
        }
    }
}
