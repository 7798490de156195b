/*
 * Builds a settings-style row from a layout holding a left and a right ImageTextView plus a bottom
 * divider, and styles them from etv_* XML attributes. The init block runs three steps in order:
 * inflate the layout into this vertical LinearLayout, look up the three child views, then read the
 * attributes. The public setters only forward to the same child views, so they work at any time
 * after construction. Paddings, widths, text, icons and divider settings are all read once, in the
 * constructor.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.kk.core.ui.R

class EnhancedTextView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0,
                                                 defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Assigned in bindViews; reading it before that call throws
     * UninitializedPropertyAccessException, which is why init binds views before applying
     * attributes.
     */
    private lateinit var leftImageTextView: ImageTextView
    private lateinit var rightImageTextView: ImageTextView
    private lateinit var bottomDividerView: View

    /**
     * The order matters: bindViews needs the inflated children, and applyAttributes needs the
     * bound fields.
     */
    init {
        inflateLayout(context)
        bindViews()
        applyAttributes(context, attrs)
    }

    /**
     * Reads the etv_* attributes one by one and applies each only when it is set, so the layout's
     * own values stay in place for anything left out. The one exception is etv_showDivider, which
     * is always applied.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {

        // The TypedArray is recycled in the finally block, so it is freed even if a cast or lookup
        // below throws. It must not be used after that.
        var typeArray = context.obtainStyledAttributes(attrs, R.styleable.EnhancedTextView)
        try {

            //默认保留左右两侧原有的内边距
            var leftTextViewStartPadding = leftImageTextView.paddingStart
            // Top and bottom start at 0, so without any etv_padding* attribute the layout's
            // vertical padding on both children is dropped.
            var leftTextViewTopPadding = 0
            var leftTextViewBottomPadding = 0

            var rightTextViewTopPadding = 0
            var rightTextViewEndPadding = rightImageTextView.paddingEnd
            var rightTextViewBottomPadding = 0

            //整体设置是否对到开头、结尾
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_showLeftTextFully)) {
                // The default of true is never used, because hasValue was checked first.
                var leftTextViewFullParent = typeArray.getBoolean(R.styleable.EnhancedTextView_etv_showLeftTextFully, true)
                // These casts need both children to sit in a LinearLayout; any other parent type
                // throws ClassCastException.
                val leftLayoutParams = leftImageTextView.layoutParams as LayoutParams
                val rightLayoutParams = rightImageTextView.layoutParams as LayoutParams
                // When true, the left text wraps its content and the right view takes the rest of
                // the row through weight 1. When false, the roles are swapped and the left view
                // fills the row.
                if (leftTextViewFullParent) {
                    leftLayoutParams.width = LayoutParams.WRAP_CONTENT
                    leftLayoutParams.weight = 0f
                    rightLayoutParams.width = 0
                    rightLayoutParams.weight = 1f
                } else {
                    leftLayoutParams.width = 0
                    leftLayoutParams.weight = 1f
                    rightLayoutParams.width = LayoutParams.WRAP_CONTENT
                    rightLayoutParams.weight = 0f
                }
                leftImageTextView.layoutParams = leftLayoutParams
                rightImageTextView.layoutParams = rightLayoutParams
            }

            //设置统一内边距
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_padding)) {
                // The shared value sets all six outer paddings. The more specific attributes below
                // run after it and override single sides. For example, etv_padding=8px with
                // etv_paddingTop=2px gives left (start 8, top 2, bottom 8) and right (top 2, end
                // 8, bottom 8).
                var commonPaddingValue =
                    typeArray.getDimensionPixelSize(R.styleable.EnhancedTextView_etv_padding, 0)
                leftTextViewStartPadding = commonPaddingValue
                leftTextViewTopPadding = commonPaddingValue
                leftTextViewBottomPadding = commonPaddingValue

                rightTextViewTopPadding = commonPaddingValue
                rightTextViewEndPadding = commonPaddingValue
                rightTextViewBottomPadding = commonPaddingValue
            }

            //左边内边距
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_paddingStart)) {
                leftTextViewStartPadding =
                    typeArray.getDimensionPixelSize(R.styleable.EnhancedTextView_etv_paddingStart, 0)
            }

            //右边内边距
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_paddingEnd)) {
                rightTextViewEndPadding =
                    typeArray.getDimensionPixelSize(R.styleable.EnhancedTextView_etv_paddingEnd, 0)
            }
            //上边内边距
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_paddingTop)) {
                var topPaddingValue =
                    typeArray.getDimensionPixelSize(R.styleable.EnhancedTextView_etv_paddingTop, 0)
                leftTextViewTopPadding = topPaddingValue
                rightTextViewTopPadding = topPaddingValue
            }
            //底部内边距
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_paddingBottom)) {
                var bottomPaddingValue =
                    typeArray.getDimensionPixelSize(R.styleable.EnhancedTextView_etv_paddingBottom, 0)
                leftTextViewBottomPadding = bottomPaddingValue
                rightTextViewBottomPadding = bottomPaddingValue
            }


            // The inner edges are always 0: the left view's end and the right view's start. Any
            // padding those views had on those sides is lost.
            leftImageTextView.setPaddingRelative(leftTextViewStartPadding, leftTextViewTopPadding, 0, leftTextViewBottomPadding)
            rightImageTextView.setPaddingRelative(0, rightTextViewTopPadding, rightTextViewEndPadding, rightTextViewBottomPadding)

            //左侧文本
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_leftText)) {
                leftImageTextView.text =
                    typeArray.getText(R.styleable.EnhancedTextView_etv_leftText)
            }

            //右侧文本
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_rightText)) {
                rightImageTextView.text =
                    typeArray.getText(R.styleable.EnhancedTextView_etv_rightText)
            }

            //左侧文本颜色
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_leftTextColor)) {
                leftImageTextView.setTextColor(
                    typeArray.getColor(
                        R.styleable.EnhancedTextView_etv_leftTextColor,
                        Color.WHITE
                    )
                )
            }

            //右侧文本颜色
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_rightTextColor)) {
                rightImageTextView.setTextColor(
                    typeArray.getColor(
                        R.styleable.EnhancedTextView_etv_rightTextColor,
                        Color.WHITE
                    )
                )
            }

            //左侧文本大小
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_leftTextSize)) {
                // getDimension already returns pixels with sp/dp scaling applied. Passing
                // COMPLEX_UNIT_PX keeps the size from being scaled a second time.
                leftImageTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, typeArray.getDimension(
                        R.styleable.EnhancedTextView_etv_leftTextSize, 0f
                    )
                )
            }

            //右侧文本大小
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_rightTextSize)) {
                rightImageTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typeArray.getDimension(R.styleable.EnhancedTextView_etv_rightTextSize, 0f)
                )
            }

            //左侧响应最大行数
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_leftMaxLines)) {
                // The fallback of 1 is never used, since the attribute is known to be present.
                leftImageTextView.maxLines =
                    typeArray.getInteger(R.styleable.EnhancedTextView_etv_leftMaxLines, 1)
            }

            //右侧响应最大行数
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_rightMaxLines)) {
                rightImageTextView.maxLines =
                    typeArray.getInteger(R.styleable.EnhancedTextView_etv_rightMaxLines, 1)
            }

            //左侧显示的图标
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableStart)
                && typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableStartWidth)
                && typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableStartHeight)
            ) {
                // The sized path runs only when the drawable, its width and its height are all
                // set. If only one size is given, the else-if branch uses the unsized setter and
                // the size is ignored.
                val drawableStartWidth = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_drawableStartWidth, 0
                )
                val drawableStartHeight = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_drawableStartHeight, 0
                )
                leftImageTextView.setStartDrawable(
                    typeArray.getDrawable(
                        R.styleable.EnhancedTextView_etv_drawableStart
                    ), drawableStartWidth, drawableStartHeight
                )

            } else if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableStart)) {
                // Runs when a drawable is set without both sizes; ImageTextView's setDrawableStart
                // is called with the drawable alone.
                leftImageTextView.setDrawableStart(
                    typeArray.getDrawable(
                        R.styleable.EnhancedTextView_etv_drawableStart
                    )
                )
            }

            //左侧图标和文本空隙
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableStartPadding)) {
                leftImageTextView.compoundDrawablePadding = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_drawableStartPadding,
                    0
                )
            }

            //右侧显示的图标
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableEnd)
                && typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableEndWidth)
                && typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableEndHeight)
            ) {

                // This mirrors the start-icon logic for the right view: the sized setter runs only
                // when the drawable, width and height are all present.
                val drawableEndWidth = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_drawableEndWidth, 0
                )
                val drawableEndHeight = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_drawableEndHeight, 0
                )
                rightImageTextView.setEndDrawable(
                    typeArray.getDrawable(
                        R.styleable.EnhancedTextView_etv_drawableEnd
                    ), drawableEndWidth, drawableEndHeight
                )

            } else if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableEnd)) {
                rightImageTextView.setDrawableEnd(
                    typeArray.getDrawable(
                        R.styleable.EnhancedTextView_etv_drawableEnd
                    )
                )
            }

            //右侧图标和文本空隙
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_drawableEndPadding)) {
                rightImageTextView.compoundDrawablePadding = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_drawableEndPadding,
                    0
                )
            }

            //是否显示分割线
            if (typeArray.getBoolean(R.styleable.EnhancedTextView_etv_showDivider, false)) {
                // The divider is hidden unless etv_showDivider is true, so a missing attribute
                // means GONE. GONE also frees the space the divider would take up.
                bottomDividerView.visibility = View.VISIBLE
            } else {
                bottomDividerView.visibility = View.GONE
            }

            //分割线高度
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_dividerHeight)) {
                val dividerHeightValue =
                    typeArray.getDimensionPixelSize(R.styleable.EnhancedTextView_etv_dividerHeight, 0)
                // The params are assigned back so the view requests a new layout with the new
                // height.
                val lp = bottomDividerView.layoutParams
                lp.height = dividerHeightValue
                bottomDividerView.layoutParams = lp
            }

            //分割线外边距 左
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_dividerMarginStart)) {
                val dividerMarginStartValue = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_dividerMarginStart,
                    0
                )
                // This cast requires the divider's parent to use LinearLayout.LayoutParams.
                val linearLayoutParams = bottomDividerView.layoutParams as LayoutParams
                linearLayoutParams.marginStart = dividerMarginStartValue
                bottomDividerView.layoutParams = linearLayoutParams
            }
            //分割线外边距 右
            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_dividerMarginEnd)) {
                val dividerMarginEndValue = typeArray.getDimensionPixelSize(
                    R.styleable.EnhancedTextView_etv_dividerMarginEnd,
                    0
                )
                val linearLayoutParams = bottomDividerView.layoutParams as LayoutParams
                linearLayoutParams.marginEnd = dividerMarginEndValue
                bottomDividerView.layoutParams = linearLayoutParams
            }


            if (typeArray.hasValue(R.styleable.EnhancedTextView_etv_dividerColor)) {
                // The TRANSPARENT fallback is never reached, because hasValue guards this block.
                // The color is drawn as the divider's background.
                val dividerColorValue = typeArray.getColor(
                    R.styleable.EnhancedTextView_etv_dividerColor,
                    Color.TRANSPARENT
                )
                bottomDividerView.setBackgroundColor(dividerColorValue)
            }
        } finally {
            typeArray.recycle()
        }
    }

    private fun inflateLayout(context: Context) {
        // Attaching to this makes the layout's views children of this view.
        View.inflate(context, R.layout.core_ui_view_layout_enhanced_text, this)
        // These params belong to this view itself. If a parent supplies its own params when adding
        // the view, they replace these.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Vertical orientation stacks the children from the layout, with the divider taken as the
        // bottom row.
        orientation = VERTICAL
    }

    private fun bindViews() {

        // findViewById returns null if the id is missing from the layout. That would fail here,
        // since the fields have non-null types.
        leftImageTextView = findViewById(R.id.core_ui_left_itv)
        rightImageTextView = findViewById(R.id.core_ui_right_itv)
        bottomDividerView = findViewById(R.id.core_ui_divider)
    }

    /**
     * 设置是否显示分割线
     */
    fun setDividerShow(showDivider: Boolean) {
        // Same rule as etv_showDivider: false gives GONE, not INVISIBLE, so the row's height
        // shrinks by the divider's height.
        if (showDivider) {
            bottomDividerView.visibility = View.VISIBLE
        } else {
            bottomDividerView.visibility = View.GONE
        }
    }

    /**
     * 设置右侧图标
     */
    fun setDrawableEnd(drawable: Drawable?) {
        // Unlike the XML path, this always uses the unsized setter, so any icon size from
        // etv_drawableEndWidth/Height is not reapplied.
        rightImageTextView.setDrawableEnd(drawable)
    }

    /**
     * 设置左侧图标
     */
    fun setDrawableStart(drawable: Drawable?) {
        // Uses the unsized setter, so the icon is set without the etv_drawableStart sizes.
        leftImageTextView.setDrawableStart(drawable)
    }

    /**
     * 设置左侧标题
     */
    fun setLeftText(text: CharSequence?) {
        // Replaces the text only; color, size and max lines set from XML stay as they were.
        leftImageTextView.text = text
    }

    /**
     * 设置右侧标题
     */
    fun setRightText(text: CharSequence?) {
        rightImageTextView.text = text
    }

    /**
     * 设置左侧标题
     */
    fun setLeftText(@StringRes resId: Int) {
        // Integer arguments resolve to this overload, which loads the string resource through the
        // TextView; an invalid id makes the resource lookup throw.
        leftImageTextView.setText(resId)
    }

    /**
     * 设置右侧标题
     */
    fun setRightText(@StringRes resId: Int) {
        // This works the same way as setLeftText(resId), but on the right view.
        rightImageTextView.setText(resId)
    }
}
