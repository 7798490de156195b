package com.kk.framework.core.ui.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import core.framework.ui.kit.R

/**
 * A TextView that sizes its compound drawables from the itv_* attributes. When only one of width
 * or height is given, the other follows the drawable's aspect ratio.
 */
class ImageTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var drawableStartWidth: Int = 0
    private var drawableStartHeight: Int = 0
    private var drawableTopWidth: Int = 0
    private var drawableTopHeight: Int = 0
    private var drawableEndWidth: Int = 0
    private var drawableEndHeight: Int = 0
    private var drawableBottomWidth: Int = 0
    private var drawableBottomHeight: Int = 0

    init {
        // Every size defaults to 0, which means "not set" for that side.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView)

        try {
            drawableStartWidth = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableStartWidth, 0)
            drawableStartHeight = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableStartHeight, 0)
            drawableTopWidth = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableTopWidth, 0)
            drawableTopHeight = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableTopHeight, 0)
            drawableEndWidth = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableEndWidth, 0)
            drawableEndHeight = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableEndHeight, 0)
            drawableBottomWidth = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableBottomWidth, 0)
            drawableBottomHeight = attributes.getDimensionPixelSize(R.styleable.ImageTextView_itv_drawableBottomHeight, 0)
        } finally {
            attributes.recycle()
        }

        // Runs after the super constructor has already read any XML compound drawables, so those
        // drawables get the configured bounds too.
        updateCompoundDrawables()
    }

    /**
     * Apply the configured bounds to the compound drawables of this [TextView].
     */
    private fun updateCompoundDrawables() {
        // The array always holds four entries, in the order start, top, end, bottom, which the
        // indices below rely on.
        val drawables = compoundDrawablesRelative

        for (i in drawables.indices) {
            when (i) {
                0 -> applyBounds(drawables[i], drawableStartWidth, drawableStartHeight)
                1 -> applyBounds(drawables[i], drawableTopWidth, drawableTopHeight)
                2 -> applyBounds(drawables[i], drawableEndWidth, drawableEndHeight)
                3 -> applyBounds(drawables[i], drawableBottomWidth, drawableBottomHeight)
                else -> {
                }
            }
        }

        // This call keeps each drawable's current bounds instead of its intrinsic size, so the
        // bounds applied above take effect.
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    /**
     * Set a valid bounds for drawable.
     *
     * @param drawable to apply bounds
     * @param width    of new bounds
     * @param height   of new bounds
     */
    private fun applyBounds(drawable: Drawable?, width: Int, height: Int) {
        if (drawable == null) {
            return
        }
        // The ratio is height over width, e.g. a 48x24 intrinsic drawable gives 0.5.
        val ratio = drawable.intrinsicHeight.toDouble() / drawable.intrinsicWidth
        val bounds = Rect(0, 0, width, height)

        // Only when exactly one dimension is 0 is the other derived. For example, width 0, height
        // 24 and ratio 0.5 give width 48. When both are set they are used as given. When both are
        // 0 the drawable keeps its intrinsic size.
        if (bounds.right == 0 && bounds.bottom != 0 || bounds.right != 0 && bounds.bottom == 0) {
            if (bounds.right == 0) {
                bounds.right = (bounds.bottom / ratio).toInt()
            }
            if (bounds.bottom == 0) {
                bounds.bottom = (bounds.right * ratio).toInt()
            }
        } else if (bounds.right == 0 && bounds.bottom == 0) {
            bounds.right = drawable.intrinsicWidth
            bounds.bottom = drawable.intrinsicHeight
        }

        drawable.bounds = bounds
    }

    /**
     * Set bottom drawable with specific bounds.
     *
     * @param drawable to set bottom
     * @param width    of new bottom drawable
     * @param height   of new bottom drawable
     */
    fun setBottomDrawable(drawable: Drawable?, width: Int, height: Int) {
        // The current drawables are read first so the other three sides are kept unchanged.
        val drawables = compoundDrawablesRelative
        applyBounds(drawable, width, height)
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawable)
    }

    /**
     * Set end drawable with specific bounds.
     *
     * @param drawable to set end
     * @param width    of new end drawable
     * @param height   of new end drawable
     */
    fun setEndDrawable(drawable: Drawable?, width: Int, height: Int) {
        val drawables = compoundDrawablesRelative
        applyBounds(drawable, width, height)
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawable, drawables[3])
    }

    /**
     * Set start drawable with specific bounds.
     *
     * @param drawable to set start
     * @param width    of new start drawable
     * @param height   of new start drawable
     */
    fun setStartDrawable(drawable: Drawable?, width: Int, height: Int) {
        val drawables = compoundDrawablesRelative
        applyBounds(drawable, width, height)
        setCompoundDrawablesRelative(drawable, drawables[1], drawables[2], drawables[3])
    }

    /**
     * Set top drawable with specific bounds.
     *
     * @param drawable to set top
     * @param width    of new top drawable
     * @param height   of new top drawable
     */
    fun setTopDrawable(drawable: Drawable?, width: Int, height: Int) {
        val drawables = compoundDrawablesRelative
        applyBounds(drawable, width, height)
        setCompoundDrawablesRelative(drawables[0], drawable, drawables[2], drawables[3])
    }

    /**
     * Uses the size read from XML for this side.
     */
    fun setDrawableBottom(drawable: Drawable?) {
        setBottomDrawable(drawable, drawableBottomWidth, drawableBottomHeight)
    }

    fun setDrawableEnd(drawable: Drawable?) {
        setEndDrawable(drawable, drawableEndWidth, drawableEndHeight)
    }

    fun setDrawableStart(drawable: Drawable?) {
        setStartDrawable(drawable, drawableStartWidth, drawableStartHeight)
    }

    fun setDrawableTop(drawable: Drawable?) {
        setTopDrawable(drawable, drawableTopWidth, drawableTopHeight)
    }
}
