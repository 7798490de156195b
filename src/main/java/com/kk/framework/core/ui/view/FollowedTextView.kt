package com.kk.framework.core.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import app.device.probe.SpanBuilder

/**
 * A followed text view.
 */
class FollowedTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * The colour resolves against this context, captured once at construction.
     */
    private val mContext: Context = context

    /**
     * Both halves start empty, and sizes and colours start at 0; a colour of 0 has zero alpha, so
     * a half stays invisible until its colour is set.
     */
    private var leftText: CharSequence = ""
    private var rightText: CharSequence = ""

    private var leftTextSize: Float = 0f
    private var rightTextSize: Float = 0f

    private var leftTextColor: Int = 0
    private var rightTextColor: Int = 0

    private var marginBetween: Float = 0f

    /**
     * Every setter calls this, so the whole text is rebuilt from both halves each time. Sizes and
     * margin go through toInt(), which truncates, e.g. 14.7f becomes 14.
     */
    private fun updateText() {
        val builder = SpanBuilder()
        builder.setText(leftText)
        builder.setForegroundColor(leftTextColor)
        builder.setAbsoluteSize(leftTextSize.toInt())
        // The margin is inserted after the left part and before the right part, so it still
        // separates them when either side is empty.
        builder.addSpace(marginBetween.toInt())

        builder.setText(rightText)
        builder.setForegroundColor(rightTextColor)
        builder.setAbsoluteSize(rightTextSize.toInt())

        text = builder.build()
    }

    fun setLeftText(text: CharSequence) {
        leftText = text
        updateText()
    }

    /**
     * Set left text.
     *
     * @param resId String resource id
     */
    fun setLeftText(@StringRes resId: Int) {
        leftText = mContext.getString(resId)
        updateText()
    }

    /**
     * Set left text color.
     *
     * @param color The color (0xAARRGGBB) to set.
     */
    fun setLeftTextColor(@ColorInt color: Int) {
        leftTextColor = color
        updateText()
    }

    /**
     * Set left text size.
     *
     * @param size text size to set
     */
    fun setLeftTextSize(size: Float) {
        leftTextSize = size
        updateText()
    }

    /**
     * Set margin between left text and right text.
     *
     * @param margin margin distance
     */
    fun setMarginBetween(margin: Float) {
        marginBetween = margin
        updateText()
    }

    /**
     * Set right text.
     *
     * @param text to set
     */
    fun setRightText(text: CharSequence) {
        rightText = text
        updateText()
    }

    /**
     * Set right text.
     *
     * @param resId String resource id
     */
    fun setRightText(@StringRes resId: Int) {
        rightText = mContext.getString(resId)
        updateText()
    }

    /**
     * Set right text color.
     *
     * @param color The color (0xAARRGGBB) to set.
     */
    fun setRightTextColor(@ColorInt color: Int) {
        rightTextColor = color
        updateText()
    }

    /**
     * Set right text size.
     *
     * @param size text size to set
     */
    fun setRightTextSize(size: Float) {
        rightTextSize = size
        updateText()
    }
}
