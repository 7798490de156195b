package app.device.probe

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/**
 * To query display/screen metrics and settings.
 *
 * No special Permission is needed.
 */
object DisplayUtils {

  /**
   * Get screen width.
   *
   * This is based on [Point] instead of [android.util.DisplayMetrics].
   *
   * @return Screen width.
   */
  @JvmStatic
  fun getScreenWidth(context: Context): Int {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    return if (wm != null) {
      val point = Point()
      @Suppress("DEPRECATION") // getSize has been deprecated after API 29 but still available
      wm.defaultDisplay.getSize(point)
      point.x
    }
    else {
      // Without a WindowManager, falls back to the resources' display metrics in pixels.
      context.resources.displayMetrics.widthPixels
    }
  }
}
