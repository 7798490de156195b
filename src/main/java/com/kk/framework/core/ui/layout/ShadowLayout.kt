/*
 * Frame layout that paints a blurred rounded-rectangle shadow as its background and pads its
 * children inward. Attributes read at construction give the radius, range, color and padded sides,
 * and an opaque color gets a lower alpha. Each size change draws a quarter-scale bitmap with a
 * shadow layer and installs it as a BitmapDrawable, which stretches it to the view's bounds.
 * Setters change the same fields and refresh either the padding or the background.
 */
package com.kk.framework.core.ui.layout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.kk.framework.core.R

class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var shadowPaint: Paint

    private var shadowColor: Int = 0
    private var cornerRadius: Float = 0f
    private var shadowRange: Float = 0f

    /**
     * These four flags only decide which sides get padding; the shadow bitmap itself is drawn
     * around all four sides regardless of them.
     */
    private var startShow: Boolean = true
    private var topShow: Boolean = true
    private var endShow: Boolean = true
    private var bottomShow: Boolean = true

    init {
        readAttributes(context, attrs)
        initPaint()
    }

    /**
     * A shadow layer on a fully transparent paint takes its alpha from the shadow color only when
     * that color is not opaque, so an opaque color would leave no visible shadow; for example
     * 0xFF112233 becomes 0x2F112233, while 0x80112233 is kept as it is.
     */
    private fun adjustShadowAlpha() {
        if (Color.alpha(shadowColor) == 0xFF) {
            //透明度默认 0x2F，并保留颜色本身
            shadowColor = (0x2F shl 24) or (shadowColor and 0xFF_FFFF)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ShadowLayout
        )

        // Without attributes, as when built from code, every field keeps its initial value: zero
        // radius, range and color, with all four sides shown.
        attrs ?: return

        try {
            cornerRadius = typedArray.getDimension(
                R.styleable.ShadowLayout_sl_cornerRadius,
                0f
            )

            shadowRange = typedArray.getDimension(
                R.styleable.ShadowLayout_sl_shadowRange,
                resources.getDimension(R.dimen.core_ui_layout_shadow_shadow_range)
            )

            shadowColor = typedArray.getColor(
                R.styleable.ShadowLayout_sl_shadowColor,
                context.getColor(R.color.core_ui_layout_shadow_shadow_color)
            )

            adjustShadowAlpha()

            startShow = typedArray.getBoolean(R.styleable.ShadowLayout_sl_startShow, true)
            topShow = typedArray.getBoolean(R.styleable.ShadowLayout_sl_topShow, true)
            endShow = typedArray.getBoolean(R.styleable.ShadowLayout_sl_endShow, true)
            bottomShow = typedArray.getBoolean(R.styleable.ShadowLayout_sl_bottomShow, true)
        } finally {
            typedArray.recycle()
        }
    }

    private fun createShadowBitmap(
        shadowWidth: Int,
        shadowHeight: Int,
        cornerRadius: Float,
        shadowRange: Float,
        shadowColor: Int
    ): Bitmap {

        // 缩放系数
        val scale = 4
        // Work at a quarter of the view's size with integer division: a 400 by 200 view with range
        // 16 and radius 8 gives a 100 by 50 bitmap, range 4 and radius 2, and stretching it back
        // up softens the blur.
        val scaledW = shadowWidth / scale
        val scaledH = shadowHeight / scale
        val scaledCorner = cornerRadius / scale
        val scaledShadowRange = shadowRange / scale

        // The fill stays transparent so only the shadow layer shows, and the rectangle is inset by
        // the scaled range so the blur stays inside the bitmap.
        shadowPaint.color = Color.TRANSPARENT
        shadowPaint.setShadowLayer(
            scaledShadowRange,
            0f,
            0f,
            shadowColor
        )

        // 创建位图
        val scaledShadowBitmap = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ARGB_8888)

        // 绘制位图
        val srcCanvas = Canvas(scaledShadowBitmap)
        // 留出阴影的绘制空间
        srcCanvas.drawRoundRect(
            RectF(
                scaledShadowRange,
                scaledShadowRange,
                scaledW - scaledShadowRange,
                scaledH - scaledShadowRange
            ),
            scaledCorner,
            scaledCorner,
            shadowPaint
        )

        // 此处根据缩放后效果，不进行重新放大
        return scaledShadowBitmap
    }

    private fun initPaint() {
        shadowPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        updatePadding()
    }

    /**
     * Each shown side is padded by the whole range, truncated to int, so children start about
     * where the drawn rectangle begins; a hidden side gets zero, letting children reach that edge
     * and draw over the shadow there.
     */
    private fun updatePadding() {
        setPaddingRelative(
            if (startShow) shadowRange.toInt() else 0,
            if (topShow) shadowRange.toInt() else 0,
            if (endShow) shadowRange.toInt() else 0,
            if (bottomShow) shadowRange.toInt() else 0
        )
    }

    private fun updateBackground(width: Int, height: Int) {

        // A zero size, such as before the first layout, skips the rebuild; onSizeChanged supplies
        // the real size later.
        if (width == 0 || height == 0) {
            return
        }

        // 生成阴影图
        val shadowBitmap = createShadowBitmap(
            width,
            height,
            cornerRadius,
            shadowRange,
            shadowColor,
        )
        // 设置背景
        background = BitmapDrawable(resources, shadowBitmap)
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBackground(w, h)
    }

    /*--------------------------------- 更新背景时机 ---------------------------------*/

    /**
     * 设置阴影边界范围大小
     *
     * @param shadowRange
     */
    fun setShadowRange(shadowRange: Int) {
        this.shadowRange = shadowRange.toFloat()
        updatePadding()
    }

    /**
     * 设置阴影边界颜色
     *
     * @param shadowColor
     */
    fun setShadowColor(@ColorInt shadowColor: Int) {
        this.shadowColor = shadowColor
        adjustShadowAlpha()
        updateBackground(width, height)
    }

    /**
     * 设置阴影边界圆角
     *
     * @param cornerRadius
     */
    fun setShadowCornerRadius(cornerRadius: Int) {
        this.cornerRadius = cornerRadius.toFloat()
        updateBackground(width, height)
    }

    /*--------------------------------- padding 边距 ---------------------------------*/

    fun setShadowStartShow(startShow: Boolean) {
        this.startShow = startShow
        updatePadding()
    }

    fun setShadowTopShow(topShow: Boolean) {
        this.topShow = topShow
        updatePadding()
    }

    fun setShadowEndShow(endShow: Boolean) {
        this.endShow = endShow
        updatePadding()
    }

    fun setShadowBottomShow(bottomShow: Boolean) {
        this.bottomShow = bottomShow
        updatePadding()
    }
}
