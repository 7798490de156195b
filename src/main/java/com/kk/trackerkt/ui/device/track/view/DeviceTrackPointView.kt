/*
 * A round marker label: it inflates a layout holding one RoundedTextView, and each of the four
 * public style methods sets the text and then the text, background and stroke colors. The shared
 * helper picks the text size from the text length.
 */
package com.kk.trackerkt.ui.device.track.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.RoundedTextView

class DeviceTrackPointView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var textView: RoundedTextView

    init {
        // These are LinearLayout params, so the marker wraps its content when placed in a
        // LinearLayout.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.view_device_track_point, this)
        textView = findViewById(R.id.text_tv)
    }

    // shorter texts get a larger size
    private fun setTextAndTextSize(text: CharSequence?) {
        textView.text = text
        // For example: null, "" or "12" get the large size, "123" gets medium, and "1234" gets
        // small. The dimens are read in pixels, so COMPLEX_UNIT_PX applies them without scaling
        // again.
        if (text != null && (text.length > 2)) {
            if (text.length <= 3) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.track_point_text_size_medium))
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.track_point_text_size_small))
            }
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.track_point_text_size_large))
        }
    }

    /**
     * Background and stroke share one color, so no separate border shows.
     */
    fun applyFilledStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(R.color.track_point_text_light))
        textView.setBackgroundColor(context.getColor(R.color.track_point_filled_bg))
        textView.setStrokeColor(context.getColor(R.color.track_point_filled_bg))
    }

    /**
     * A light background with a distinct stroke color, paired with dark text.
     */
    fun applyOutlineStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(R.color.track_point_text_dark))
        textView.setBackgroundColor(context.getColor(R.color.track_point_outline_bg))
        textView.setStrokeColor(context.getColor(R.color.track_point_outline_stroke))
    }

    /**
     * Like the filled style, the stroke matches the background, so only the muted fill shows.
     */
    fun applyMutedStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(R.color.track_point_text_light))
        textView.setBackgroundColor(context.getColor(R.color.track_point_muted_bg))
        textView.setStrokeColor(context.getColor(R.color.track_point_muted_bg))
    }

    fun applyAccentStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(R.color.track_point_text_dark))
        textView.setBackgroundColor(context.getColor(R.color.track_point_accent_bg))
        textView.setStrokeColor(context.getColor(R.color.track_point_accent_stroke))
    }
}
