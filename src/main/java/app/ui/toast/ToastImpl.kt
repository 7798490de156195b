/*
 * Shows text in a toast built from a custom TextView layout, sized from the screen width and
 * centred on screen. Each call cancels the previous toast and builds a new one.
 */
package app.ui.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.kk.framework.core.R.layout as LayoutIds
import app.device.probe.DisplayUtils

/**
 * Implementation of UI for custom [ToastShower].
 */
internal class ToastImpl(context: Context) : ToastShower {
    /**
     * Using the application context keeps the toast from holding on to an Activity.
     */
    private val context: Context = context.applicationContext
    private val gravity = Gravity.CENTER
    private var xOffset = 0
    private var yOffset = 0

    private var toast: Toast? = null

    override fun show(text: CharSequence, duration: Int) {
        // Cancelling first makes the new message replace the visible one instead of waiting behind
        // it.
        if (toast != null) {
            toast!!.cancel()
        }

        val inflater = LayoutInflater.from(context)
        val textView = inflater.inflate(LayoutIds.core_ui_toast_layout_custom, null) as TextView

        val screenW = DisplayUtils.getScreenWidth(context)
        // For example, a 1080-pixel-wide screen gives a minimum width of 601, a maximum width of
        // 918, and a minimum height of 601 / 209 × 78 = 224.
        val minWidth = (screenW * 0.5573f).toInt()
        textView.minWidth = minWidth
        textView.maxWidth = (screenW * 0.85f).toInt()
        textView.minHeight = (minWidth / 209f * 78f).toInt()

        toast = Toast(context)
        toast!!.view = textView
        toast!!.setGravity(gravity, xOffset, yOffset)
        toast!!.duration = duration
        textView.text = text
        toast!!.show()
    }

}
