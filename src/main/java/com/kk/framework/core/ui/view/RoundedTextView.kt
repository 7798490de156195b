/*
 * Draws a rounded rectangle fill, plus an optional outline, behind the text view's own text.
 * Colours are ColorStateLists resolved against the current drawable state into two Paints. The
 * paints are resolved in init, again on every drawable state change, and whenever a setter
 * replaces a list. onDraw draws the fill, then the outline, then the text through super.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import core.framework.ui.kit.R

/**
 * A rounded TextView.
 */
class RoundedTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var cornerRadius: Float = 0f
    private lateinit var backgroundColor: ColorStateList
    private lateinit var strokePaint: Paint
    private lateinit var fillPaint: Paint

    private lateinit var strokeColor: ColorStateList
    private var strokeWidth = 0f

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedTextView)

        try {
            // The -1 default is a flag: onDraw then uses half the shorter side, giving pill-shaped
            // ends.
            cornerRadius = attributes.getDimension(R.styleable.RoundedTextView_rtv_cornerRadius, -1f)
            strokeWidth = attributes.getDimension(R.styleable.RoundedTextView_rtv_strokeWidth, 0f)
            // A missing colour attribute becomes transparent, so nothing visible is drawn for that
            // part.
            strokeColor = attributes.getColorStateList(R.styleable.RoundedTextView_rtv_strokeColor)
                    ?: ColorStateList.valueOf(Color.TRANSPARENT)
            backgroundColor = attributes.getColorStateList(R.styleable.RoundedTextView_rtv_backgroundColor)
                    ?: ColorStateList.valueOf(Color.TRANSPARENT)
        } finally {
            attributes.recycle()
        }

        // Stroke paint
        strokePaint = Paint()
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        // When no state in the list matches, the 0 fallback is fully transparent.
        strokePaint.color = strokeColor.getColorForState(drawableState, 0)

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

    /**
     * Update stroke color.
     */
    private fun updateStrokeColor() {
        // invalidate makes the new colour show up on the next draw.
        strokePaint.color = strokeColor.getColorForState(drawableState, 0)
        invalidate()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // The base constructor can call this before init has created the paints; init resolves
        // the colours itself in that case.
        if (!::fillPaint.isInitialized) return

        updateFillColor()
        updateStrokeColor()
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height

        var cornerRadius = cornerRadius
        if (cornerRadius < 0) {
            // A 200x40 view gives a radius of 20.
            cornerRadius = if (width > height) (height.toFloat()) / 2f else (width.toFloat()) / 2f
        }

        // A stroke is centred on its path, so half its width is inset to keep it inside the view:
        // stroke 4 on a 200x40 view draws from 2,2 to 198,38.
        val inset = strokeWidth / 2f
        val right = width.toFloat() - inset
        val bottom = height.toFloat() - inset

        // The fill uses the same inset rectangle, so it sits within the outline.
        canvas.drawRoundRect(inset, inset, right, bottom, cornerRadius, cornerRadius, fillPaint)
        if (strokeWidth > 0) {
            canvas.drawRoundRect(inset, inset, right, bottom, cornerRadius, cornerRadius, strokePaint)
        }
        // super runs last so the text is drawn over the shape.
        super.onDraw(canvas)
    }

    /**
     * This override sets only the fill paint's colour and does not call the View implementation,
     * so the view's background drawable is not replaced.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        backgroundColor = ColorStateList.valueOf(color)
        updateFillColor()
    }

    /**
     * Set stroke color.
     *
     * @param color to set
     */
    fun setStrokeColor(@ColorInt color: Int) {
        strokeColor = ColorStateList.valueOf(color)
        updateStrokeColor()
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

    /**
     * Set stroke color.
     *
     * @param colors to set
     */
    fun setStrokeColor(colors: ColorStateList) {
        strokeColor = colors
        updateStrokeColor()
    }
}
