/*
 * A dimmed popup that shows a small triangle on its top or bottom edge pointing at the anchor. The
 * frame layout holds both triangle views around a content container. showAligned picks which
 * triangle is visible and where it sits, then defers to the parent's positioning. Content set by
 * callers always goes into the container, so the frame and triangles stay in place.
 */
package app.ui.popup

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.kk.framework.core.R.dimen as DimenIds
import com.kk.framework.core.R.id as ViewIds
import com.kk.framework.core.R.layout as LayoutIds
import com.kk.framework.core.ui.view.TriangleView

/**
 * Popup with a triangle anchor mark.
 */
open class TrianglePopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : DimmedPopupWindow(context, attrs, defStyleAttr) {

    /**
     * These are assigned in init through initViews, before any method can reach them.
     */
    private lateinit var topTriangleView: TriangleView
    private lateinit var bottomTriangleView: TriangleView
    private lateinit var contentContainer: ViewGroup

    private var triangleMargin = 0

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(LayoutIds.core_ui_popup_layout_menu, null)
        initViews(view)
        // This uses the parent's setContentView, so the whole frame becomes the window content.
        // The final override below only fills the inner container.
        super.setContentView(view)

        // Wrap-content sizing lets the window follow the measured frame, including the triangle.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

        val res = context.resources
        triangleMargin =
            res.getDimensionPixelSize(DimenIds.core_ui_popup_menu_triangle_margin)
    }


    private fun initViews(view: View) {
        topTriangleView = view.findViewById(ViewIds.core_ui_top_triangle_view)
        bottomTriangleView = view.findViewById(ViewIds.core_ui_bottom_triangle_view)
        contentContainer = view.findViewById(ViewIds.core_ui_content_container)
        contentContainer.clipToOutline = true
    }

    override fun showAligned(
        anchor: View,
        horizontalAlignment: Int,
        verticalAlignment: Int,
        xOffset: Int,
        yOffset: Int
    ) {

        // Vertical codes 0, 3 and 4 leave both triangles as they were left by the previous call.
        when (verticalAlignment) {
            // Popup above the anchor: triangle at the bottom.
            1 -> {
                topTriangleView.visibility = View.GONE
                bottomTriangleView.visibility = View.VISIBLE
            }
            // Popup below the anchor: triangle at the top.
            2 -> {
                topTriangleView.visibility = View.VISIBLE
                bottomTriangleView.visibility = View.GONE
            }
        }

        when (horizontalAlignment) {
            0 -> {
                // The same params object is given to both triangles, so whichever one is visible
                // sits at the same horizontal spot.
                val params = topTriangleView.layoutParams as LinearLayout.LayoutParams
                params.gravity = Gravity.CENTER_HORIZONTAL
                params.setMarginStart(0)
                params.setMarginEnd(0)
                topTriangleView.layoutParams = params
                bottomTriangleView.layoutParams = params
            }
            3 -> {
                val params = topTriangleView.layoutParams as LinearLayout.LayoutParams
                params.gravity = Gravity.START
                params.setMarginStart(triangleMargin)
                params.setMarginEnd(0)
                topTriangleView.layoutParams = params
                bottomTriangleView.layoutParams = params
            }
            4 -> {
                val params = topTriangleView.layoutParams as LinearLayout.LayoutParams
                params.gravity = Gravity.END
                params.setMarginStart(0)
                params.setMarginEnd(triangleMargin)
                topTriangleView.layoutParams = params
                bottomTriangleView.layoutParams = params
            }
            // Popup beside the anchor: no triangle.
            else -> {
                topTriangleView.visibility = View.GONE
                bottomTriangleView.visibility = View.GONE
            }
        }

        super.showAligned(anchor, horizontalAlignment, verticalAlignment, xOffset, yOffset)
    }

    /**
     * Making this final keeps subclass content inside the container. Each call replaces the
     * previous child.
     */
    final override fun setContentView(contentView: View) {
        contentContainer.removeAllViews()
        contentContainer.addView(contentView)
    }


}
