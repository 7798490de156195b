/*
 * View helpers for touch handling and measurement: growing a rectangle around its center to a
 * minimum touch size, hit-testing a motion event against a view's on-screen bounds, and measuring
 * a view before layout.
 */
package app.device.probe

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /**
     * 创建一个 [Rect], [createTouchRect] 会以其中心为基准把区域扩展到至少 48dp 见方
     */
    fun createTouchRect(
        context: Context,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ): Rect {
      val touchRect = Rect(left, top, right, bottom)
      expandToTouchTarget(context, touchRect)
      return touchRect
    }

    /**
     * 以中心为基准, 把 [bounds] 扩展到至少包含 48dp 见方的区域
     */
    fun expandToTouchTarget(context: Context, bounds: Rect) {
      // union only grows the rect, so bounds already larger keep their size. Example: if the 48dp
      // size converts to 96, a 20x20 rect at 0,0 becomes -38,-38 to 58,58.
      val x = bounds.left + (bounds.right - bounds.left) / 2
      val y = bounds.top + (bounds.bottom - bounds.top) / 2
      val targetHalf = HexUtils.dpToPx(context, 48f) / 2
      bounds.union(x - targetHalf, y - targetHalf, x + targetHalf, y + targetHalf)
    }

    /**
     * touch 坐标是否落入 [View] 的范围内
     *
     * @return 如果 touch 事件的坐标落在 view 的范围内, 则返回 true
     */
    fun isTouchInside(
        view: View?,
        event: MotionEvent?
    ): Boolean {
      if (view != null && event != null) {
        val location = intArrayOf(0, 0)
        // Both the location and rawX/rawY are screen coordinates, so the parent chain does not
        // matter; all four edges count as inside.
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val bottom = top + view.height
        val right = left + view.width
        return left <= event.rawX
            && event.rawX <= right // touch event 坐标不需要根据屏幕 dpi 进行转换
            && top <= event.rawY
            && event.rawY <= bottom
      }
      return false
    }

    fun measureView(view: View): IntArray {
      val lp = view.layoutParams
        ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
        )
      // A parent spec of 0 is UNSPECIFIED with size 0, so a fixed width becomes EXACTLY, while
      // MATCH_PARENT and WRAP_CONTENT become UNSPECIFIED.
      val childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width)
      val lpHeight = lp.height
      val childHeightSpec: Int
      // Only a positive height is forced; 0, MATCH_PARENT and WRAP_CONTENT are measured
      // unconstrained.
      childHeightSpec = if (lpHeight > 0) {
        View.MeasureSpec.makeMeasureSpec(
            lpHeight,
            View.MeasureSpec.EXACTLY
        )
      } else {
        View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
      }
      view.measure(childWidthSpec, childHeightSpec)
      // Returns the measured width at index 0 and the height at index 1.
      val output = IntArray(2)
      output[0] = view.measuredWidth
      output[1] = view.measuredHeight
      return output
    }
}
