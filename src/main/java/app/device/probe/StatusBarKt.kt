/*
 * Status-bar helpers: read the status bar height, let content draw under the bar, set its colour,
 * and toggle light-status-bar icons through window flags and decor view visibility bits.
 */
package app.device.probe

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt

fun getStatusBarHeight(context: Context): Int {
    // Looks up the framework dimen by name. An identifier of 0 means it wasn't found, and then the
    // height is reported as 0.
    val statusBarIdentifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (statusBarIdentifier > 0) {
        context.resources.getDimensionPixelSize(statusBarIdentifier)
    } else {
        0
    }
}

fun setFullScreenLayout(activity: Activity) {
    applyFullScreenLayout(activity.window)
}

fun applyFullScreenLayout(window: Window) {
    // OR keeps any flags already set. LAYOUT_FULLSCREEN lets content go under the status bar, and
    // LAYOUT_STABLE keeps insets steady when the bars change.
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

fun setStatusBarColor(window: Window, @ColorInt color: Int) {
    // statusBarColor takes effect only while the window draws the system bar backgrounds.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
}

/**
 * @param mode 为 1 时设置亮色状态栏标志, 否则清除该标志
 */
fun setLightStatusBar(activity: Activity, mode: Int) {
    val decorView = activity.window.decorView
    decorView.systemUiVisibility =
        if (mode == 1) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-status-bar bit and leaves the other visibility flags as they
            // are.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
}

fun resetStatusBarColor(activity: Activity) {
    // Makes the bar transparent, which still sets the draws-system-bar-backgrounds flag.
    setStatusBarColor(activity.window, Color.TRANSPARENT)
}
