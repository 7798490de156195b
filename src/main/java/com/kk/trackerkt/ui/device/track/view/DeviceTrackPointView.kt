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
        // These params only apply until a parent adds the view with its own.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        View.inflate(context, 2131493119, this)
        textView = findViewById(R.id.text_tv)
    }

    // shorter texts get a larger size
    private fun setTextAndTextSize(text: CharSequence?) {
        textView.text = text
        // Null or up to 2 characters, for example "AB", gets one size. Exactly 3, such as "ABC",
        // gets a second size, and 4 or more, such as "ABCD", a third.
        if (text != null && (text.length > 2)) {
            if (text.length <= 3) {
                // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to
                // avoid scaling it twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(2131165757))
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(2131165756))
            }
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(2131165747))
        }
    }

    fun applyFilledStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(2131099802))
        textView.setBackgroundColor(context.getColor(2131099794))
        // The stroke matches the background here and in the muted style. The outline and accent
        // styles use a separate stroke color.
        textView.setStrokeColor(context.getColor(2131099794))
    }

    fun applyOutlineStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(2131099803))
        textView.setBackgroundColor(context.getColor(2131099795))
        textView.setStrokeColor(context.getColor(2131099800))
    }

    fun applyMutedStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(2131099802))
        textView.setBackgroundColor(context.getColor(2131099796))
        textView.setStrokeColor(context.getColor(2131099796))
    }

    fun applyAccentStyle(text: CharSequence?) {
        setTextAndTextSize(text)
        textView.setTextColor(context.getColor(2131099803))
        textView.setBackgroundColor(context.getColor(2131099797))
        textView.setStrokeColor(context.getColor(2131099801))
    }
}
