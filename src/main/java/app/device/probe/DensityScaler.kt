/*
 * Overrides the Resources display metrics so that dp and sp scale to a fixed design size, and can
 * restore the system values later.
 */
package app.device.probe

import android.content.Context
import android.content.res.Resources
import kotlin.math.min

object DensityScaler {

    /**
     * 根据指定的设计宽高, 设置 App中的 dpi (单位: dp)
     *
     * @param context      上下文
     * @param designWidth  设计图宽度
     * @param designHeight 设计图高度
     */
    fun setDensity(context: Context, designWidth: Float, designHeight: Float) {
        val displayMatrics = context.resources.displayMetrics
        val systemDisplayMetrics = Resources.getSystem().displayMetrics
        // The smaller of the two ratios keeps the whole design on screen. For example, a 1080x2340
        // px screen with a 360x640 design gives min(3.0, 3.66) = 3.0.
        val density = min(systemDisplayMetrics.widthPixels / designWidth, systemDisplayMetrics.heightPixels / designHeight)
        displayMatrics.density = density
        // Setting scaledDensity equal to density makes sp sizes ignore the user's font-scale
        // setting.
        displayMatrics.scaledDensity = density
        // 160 dpi is density 1.0, so density 3.0 gives densityDpi 480.
        displayMatrics.densityDpi = (160 * density).toInt()
    }

    fun syncDensityWithSystem(context: Context) {
        val displayMatrics = context.resources.displayMetrics
        val systemDisplayMetrics = Resources.getSystem().displayMetrics
        // Copies the system density back, which also drops any user font scale from scaledDensity.
        displayMatrics.density = systemDisplayMetrics.density
        displayMatrics.scaledDensity = systemDisplayMetrics.density
        displayMatrics.densityDpi = systemDisplayMetrics.densityDpi
    }
}
