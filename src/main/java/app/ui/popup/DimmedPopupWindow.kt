/*
 * A PopupWindow that dims the screen behind it once shown and can be placed around an anchor view
 * by alignment codes. showAligned measures the content, turns the alignment codes into offsets
 * from the anchor's lower-left corner, and clamps the vertical offset to the window's visible
 * frame. It then shows the popup as a drop-down. Both show overrides call applyDim only after the
 * window exists.
 */
package app.ui.popup

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.annotation.CallSuper
import androidx.core.widget.PopupWindowCompat
import app.device.probe.ViewUtils

/**
 * [PopupWindow] with support for background dimming.
 */
open class DimmedPopupWindow(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : PopupWindow(context, attrs, defStyleAttr) {

    private var dimEnabled = true
    private var dimAmount: Float

    init {
        // A focusable popup that also receives outside touches is dismissed by a tap outside it.
        isOutsideTouchable = true
        isFocusable = true

        dimAmount = 0.4f
    }

    private fun applyDim() {
        if (!dimEnabled) {
            return
        }

        val context = contentView.context
        val root = contentView.rootView
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // This cast only works once the popup is shown, because only then is its root view
        // attached with WindowManager.LayoutParams.
        val lp = root.layoutParams as WindowManager.LayoutParams
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = dimAmount
        wm.updateViewLayout(root, lp)
    }

    /**
     * Shows the popup relative to [anchor]. Alignment values: 0 centers on the anchor,
     * 1 places the popup before it (left / above), 2 after it (right / below),
     * 3 aligns the start / top edges and 4 the end / bottom edges.
     */
    open fun showAligned(
        anchor: View,
        horizontalAlignment: Int,
        verticalAlignment: Int,
        xOffset: Int,
        yOffset: Int
    ) {

        var xOffset = xOffset
        var yOffset = yOffset
        // The content is measured before the popup is shown, so alignment uses its expected size
        // rather than any laid-out size.
        val menuSize = ViewUtils.measureView(contentView)
        val menuWidth = menuSize[0]
        val menuHeight = menuSize[1]

        // Offsets are relative to the drop-down default, which puts the popup's left edge at the
        // anchor's left and its top at the anchor's bottom. So code 3 horizontally and code 2
        // vertically need no change.
        when (horizontalAlignment) {
            0 -> xOffset += anchor.width / 2 - menuWidth / 2
            1 -> xOffset -= menuWidth
            2 -> xOffset += anchor.width
            4 -> xOffset -= menuWidth - anchor.width
        }

        when (verticalAlignment) {
            // For example, an anchor 100 tall and a menu 300 tall give -200, which puts the menu's
            // centre on the anchor's centre.
            0 -> yOffset -= anchor.height / 2 + menuHeight / 2
            1 -> yOffset -= anchor.height + menuHeight
            3 -> yOffset -= anchor.height
            4 -> yOffset -= menuHeight
        }

        val visibleFrame = Rect()
        anchor.getWindowVisibleDisplayFrame(visibleFrame)

        val winLocation = IntArray(2)
        anchor.getLocationOnScreen(winLocation)

        // Keep the popup inside the visible frame of the window.
        val anchorBottomY = winLocation[1] + anchor.height
        val menuTopY = anchorBottomY + yOffset
        // For example, with the anchor bottom at 500 and a yOffset of -600, the menu top would be
        // at -100. With a frame top of 80, yOffset becomes -420, so the menu top sits at 80.
        if (menuTopY < visibleFrame.top) {
            yOffset = visibleFrame.top - anchorBottomY
        } else if (menuTopY + menuHeight > visibleFrame.bottom) {
            yOffset =
                visibleFrame.bottom - anchorBottomY - menuHeight
        }

        PopupWindowCompat.showAsDropDown(this, anchor, xOffset, yOffset, Gravity.NO_GRAVITY)
    }

    /**
     * Subclasses must call super, or the popup is shown without dimming.
     */
    @CallSuper
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        applyDim()
    }

    @CallSuper
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        applyDim()
    }
}
