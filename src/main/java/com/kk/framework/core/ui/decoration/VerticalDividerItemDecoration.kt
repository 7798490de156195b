/*
 * Draws a divider drawable down the height of a horizontally laid-out list. Each item reserves the
 * drawable's intrinsic width, on its right normally or on its left in reverse layout.
 * LinearItemDecoration chooses which items get a divider, and this class computes the offset and
 * the painted rectangle.
 */
package com.kk.framework.core.ui.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class VerticalDividerItemDecoration(private val divider: Drawable) : LinearItemDecoration() {
    /**
     * Reused across draw calls to avoid allocating a Rect per child.
     */
    private val bounds = Rect()

    override fun drawDivider(canvas: Canvas, position: Int, child: View, parent: RecyclerView) {
        val top: Int
        val bottom: Int
        val left: Int
        val right: Int
        // With clipToPadding, the divider spans only the padded content height.
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
        } else {
            top = 0
            bottom = parent.height
        }
        // The bounds include decorations and margins, so their edge is where the reserved offset
        // ends.
        parent.getDecoratedBoundsWithMargins(child, bounds)

        if (isReverseLayout(parent)) {
            left = bounds.left + child.translationX.roundToInt()
            right = left + divider.intrinsicWidth
        } else {
            // Example: bounds.right 200, translationX 0 and intrinsicWidth 2 give left 198 and
            // right 200.
            right = bounds.right + child.translationX.roundToInt()
            left = right - divider.intrinsicWidth
        }

        divider.setBounds(left, top, right, bottom)
        divider.draw(canvas)
    }

    override fun applyItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        if (isReverseLayout(parent)) {
            // Rect.set(left, top, right, bottom) via indexed assignment: the divider width is
            // reserved on the left.
            outRect[divider.intrinsicWidth, 0, 0] = 0
        } else {
            outRect[0, 0, divider.intrinsicWidth] = 0
        }
    }
}
