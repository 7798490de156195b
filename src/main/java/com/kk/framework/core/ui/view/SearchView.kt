/*
 * An EditText that shows a search icon at its start and, while focused with text, a clear icon at
 * its end. Touches inside either icon's area go to a gesture detector, where a single tap runs the
 * search callback or empties the text. Other touches get the normal EditText handling. Icons come
 * from XML attributes, with bundled fallbacks, and focus and text changes add or remove the clear
 * icon.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.kk.framework.core.R
import app.device.probe.ViewUtils

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private lateinit var gestureDetector: GestureDetector
    private lateinit var searchIcon: Drawable
    private lateinit var clearIcon: Drawable
    private var searchListener: (() -> Unit)? = null

    var onClickSearchListener: (() -> Unit)?
        get() = searchListener
        set(value) {
            searchListener = value
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView)
        try {
            // When an attribute is absent, the bundled mipmap is used; the !! throws if that
            // lookup also returns null.
            searchIcon = typedArray.getDrawable(R.styleable.SearchView_sv_drawableSearch)
                ?: ContextCompat.getDrawable(this.context, R.mipmap.core_ui_ic_search)!!

            clearIcon = typedArray.getDrawable(R.styleable.SearchView_sv_drawableClear)
                ?: ContextCompat.getDrawable(this.context, R.mipmap.core_ui_ic_clear)!!
        } finally {
            // Recycling in finally returns the TypedArray even if a drawable lookup throws.
            typedArray.recycle()
        }

        initView(context)
        // Only the search icon is shown at first; updateDrawables adds the clear icon later.
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
    }

    private fun initView(context: Context) {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return when {
                        // The search icon is checked first, so it wins if the two areas overlap.
                        isSearchIconTouched(e) -> {
                            notifySearchClick()
                            true
                        }

                        isClearIconTouched(e) -> {
                            clearText()
                            true
                        }

                        else -> super.onSingleTapUp(e)
                    }
                }
            })

        // Touches on the icons go to the gesture detector, everything else to the default handling
        setOnTouchListener { _, event ->
            if (isSearchIconTouched(event) || isClearIconTouched(event)) {
                // Returning true consumes the event, so the EditText's own touch handling never
                // sees touches on an icon.
                gestureDetector.onTouchEvent(event)
                true
            } else {
                super@SearchView.onTouchEvent(event)
            }
        }
    }

    private fun isClearIconTouched(event: MotionEvent): Boolean {
        // Index 2 is the end drawable, so the clear icon's area only counts while that icon is
        // shown.
        if (compoundDrawables[2] == null) return false

        // For width 400, height 100, paddingEnd 16 and a 48x48 icon, the bounds passed are left
        // 336, top 26, right 384 and bottom 74.
        val rect = ViewUtils.createTouchRect(
            context = context,
            left = (width - paddingEnd) - clearIcon.intrinsicWidth,
            top = (height - clearIcon.intrinsicHeight) / 2,
            right = width - paddingEnd,
            bottom = (height - clearIcon.intrinsicHeight) / 2 + clearIcon.intrinsicHeight
        )
        return rect.contains(event.x.toInt(), event.y.toInt())
    }

    private fun isSearchIconTouched(event: MotionEvent): Boolean {
        // The search icon is always shown, so no null check is made here.
        val rect = ViewUtils.createTouchRect(
            context = context,
            left = paddingStart,
            top = (height - searchIcon.intrinsicHeight) / 2,
            right = paddingStart + searchIcon.intrinsicWidth,
            bottom = (height - searchIcon.intrinsicHeight) / 2 + searchIcon.intrinsicHeight
        )
        return rect.contains(event.x.toInt(), event.y.toInt())
    }

    private fun clearText() {
        // This fires onTextChanged with length 0, which removes the clear icon.
        setText("")
    }

    private fun notifySearchClick() {
        searchListener?.invoke()
    }

    private fun updateDrawables(hasFocus: Boolean, textLength: Int) {
        // The super constructor sets the text, and so calls onTextChanged, before init reads the
        // icons.
        if (!::clearIcon.isInitialized) return
        // The clear icon appears only when both conditions hold; losing focus hides it even if
        // text remains.
        if (hasFocus && textLength > 0)
            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null)
        else
            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // length() gives the current text length, because focus changes carry no text.
        updateDrawables(focused, length())
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        updateDrawables(hasFocus(), text.length)
    }
}
