/*
 * Draws a rounded rectangle filled with a state-dependent colour over the view's full bounds. Init
 * reads the corner radius and a ColorStateList, then builds the fill Paint. drawableStateChanged
 * and both setBackgroundColor overloads re-resolve the colour and invalidate.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import core.framework.ui.kit.R

/**
 * A rounded [View].
 */
class RoundedView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private lateinit var backgroundColor: ColorStateList
    private lateinit var fillPaint: Paint

    private var cornerRadius: Float = 0f

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedView)

        try {
            // The -1 default makes onDraw use half the shorter side, giving a pill shape.
            cornerRadius = attributes.getDimension(R.styleable.RoundedView_rv_cornerRadius, -1f)
            backgroundColor = attributes.getColorStateList(R.styleable.RoundedView_rv_backgroundColor)
                    ?: ColorStateList.valueOf(Color.TRANSPARENT)
        } finally {
            attributes.recycle()
        }

        // Fill paint
        fillPaint = Paint()
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = backgroundColor.getColorForState(drawableState, 0)
    }

    /**
     * Update fill color.
     */
    private fun updateFillColor() {
        fillPaint.color = backgroundColor.getColorForState(drawableState, 0)
        invalidate()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        // The base constructor can call this before init has created the paint; init resolves the
        // colour itself in that case.
        if (::fillPaint.isInitialized) updateFillColor()
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height

        val cornerRadius = if (cornerRadius < 0) {
            (if (width > height) height else width) / 2f
        } else {
            cornerRadius
        }

        // No inset is needed because there is no outline.
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, fillPaint)
        super.onDraw(canvas)
    }

    /**
     * Only the fill paint changes; the View background drawable stays as it was.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        backgroundColor = ColorStateList.valueOf(color)
        updateFillColor()
    }

    /**
     * Set background color.
     *
     * @param colors to set
     */
    fun setBackgroundColor(colors: ColorStateList) {
        backgroundColor = colors
        updateFillColor()
    }
}
