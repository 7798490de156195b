/*
 * Draws a filled triangle pointing left, up, right or down, using the colour and direction read
 * once from the TriangleView XML attributes. onMeasure stores the size it reports in width and
 * height, and onDraw uses them to trace three corners into a reusable Path, fill it and reset it.
 * Any size that is not given exactly falls back to a small default of 8dp by 5dp.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import app.lib.framework.core.R

/**---------------------------------------------------
 * 三角形的方向
 * 0 朝左边
 * 1 朝上
 * 2 朝右边
 * 3 朝下
 *---------------------------------------------------*/
class TriangleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Only the starting colour; setTriangleColor changes paint and leaves this value as read.
     */
    private val triangleColor: Int
    /**
     * Values 0 to 3 match the header; any other value leaves the path empty, so nothing is drawn.
     */
    private val direction: Int
    private val paint: Paint
    private val path: Path


    /**
     * Set by onMeasure, not by layout, and read by onDraw for the corner positions.
     */
    private var width: Int = 0
    private var height: Int = 0


    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TriangleView)
        try {
            triangleColor = ta.getColor(R.styleable.TriangleView_tv_triangleColor, Color.WHITE)
            direction = ta.getInt(R.styleable.TriangleView_tv_triangleDirection, 0)
        } finally {
            ta.recycle()
        }

        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = triangleColor

        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each case puts the apex at the middle of one edge and the base on the opposite edge. For
        // example, 0 starts at (0, h/2) and runs to the two right-hand corners.
        when (direction) {
            0 -> {
                path.moveTo(0f, height / 2f)
                path.lineTo(width.toFloat(), height.toFloat())
                path.lineTo(width.toFloat(), 0f)
            }

            1 -> {
                path.moveTo(width / 2f, 0f)
                path.lineTo(0f, height.toFloat())
                path.lineTo(width.toFloat(), height.toFloat())

            }

            2 -> {
                path.moveTo(width.toFloat(), height / 2f)
                path.lineTo(0f, 0f)
                path.lineTo(0f, height.toFloat())
            }

            3 -> {
                path.moveTo(width / 2f, height.toFloat())
                path.lineTo(width.toFloat(), 0f)
                path.lineTo(0f, 0f)
            }
        }

        path.close()
        canvas.drawPath(path, paint)
        // Clears the path so the next draw does not add to these three corners.
        path.reset()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        width = MeasureSpec.getSize(widthMeasureSpec)
        height = MeasureSpec.getSize(heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // WRAP_CONTENT, and also AT_MOST from a match_parent child, uses the default instead of
        // the offered size.
        if (width == 0 || widthMode != MeasureSpec.EXACTLY)
            width = densityToPx(context, 8f)

        if (height == 0 || heightMode != MeasureSpec.EXACTLY)
            height = densityToPx(context, 5f)

        setMeasuredDimension(width, height)
    }


    fun setTriangleColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    companion object {

        private fun densityToPx(context: Context, dp: Float): Int {
            val res = context.resources
            // Rounds to the nearest pixel. For example, 8dp at density 2.0 is 8*2+0.5=16.5, which
            // gives 16px.
            return (dp * res.displayMetrics.density + 0.5f).toInt()
        }
    }
}
