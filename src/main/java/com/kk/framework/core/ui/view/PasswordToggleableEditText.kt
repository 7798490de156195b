/*
 * Shows an end icon that switches the field between masked and plain text when tapped. The
 * constructor reads the two icons from attributes, falling back to bundled drawables, then sets up
 * the touch handling and starts masked through hidePassword. Touches inside the icon area go to a
 * GestureDetector whose single tap flips passwordVisible and swaps both the transformation method
 * and the icon. Touches outside that area go to the normal AppCompatEditText touch handling.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import core.framework.ui.kit.R
import app.device.probe.ViewUtils
import kotlin.math.max

/**
 * An [AppCompatEditText] with password visibility toggling.
 *
 * Usage:
 * ```
 * <com.kk.framework.core.ui.view.PasswordToggleableEditText
 *     android:id="@+id/passwordEditText"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"
 *
 *     app:ptet_drawablePasswordOn="@drawable/core_ui_ic_password_visibility_on"
 *     app:ptet_drawablePasswordOff="@drawable/core_ui_ic_password_visibility_off"
 * />
 * ```
 */
class PasswordToggleableEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var passwordVisible = false

    private var iconWidth = 0
    private var iconHeight = 0

    private lateinit var visibleIcon: Drawable
    private lateinit var hiddenIcon: Drawable

    private lateinit var gestureDetector: GestureDetector

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.PasswordToggleableEditText)

        try {
            // If the attribute is absent, the bundled drawable is used; the !! throws if that
            // drawable cannot be loaded either.
            visibleIcon = attributes.getDrawable(
                    R.styleable.PasswordToggleableEditText_ptet_drawablePasswordOn
            ) ?: ContextCompat.getDrawable(context, R.drawable.core_ui_ic_password_visibility_on)!!

            hiddenIcon = attributes.getDrawable(
                    R.styleable.PasswordToggleableEditText_ptet_drawablePasswordOff
            ) ?: ContextCompat.getDrawable(context, R.drawable.core_ui_ic_password_visibility_off)!!
        } finally {
            attributes.recycle()
        }

        initialize(context)
        hidePassword()
    }

    private fun initialize(context: Context) {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        // The larger size of the two icons is used so one hit area fits whichever icon is showing:
        // icons of 24x24 and 20x28 give 24x28.
        iconWidth = max(visibleIcon.intrinsicWidth, hiddenIcon.intrinsicWidth)
        iconHeight = max(visibleIcon.intrinsicHeight, hiddenIcon.intrinsicHeight)

        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // The up event is checked again, so a tap that drifts off the icon does not toggle.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return if (isTouchOnIcon(e)) {
                    togglePasswordVisibility()
                    true
                } else {
                    super.onSingleTapUp(e)
                }
            }
        })

        // Returning true for icon touches keeps them from the normal text handling, so tapping the
        // icon does not also move the cursor.
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return if (isTouchOnIcon(event)) {
                    gestureDetector.onTouchEvent(event)
                    true
                } else {
                    super@PasswordToggleableEditText.onTouchEvent(event)
                }
            }
        })
    }

    private fun isTouchOnIcon(event: MotionEvent): Boolean {
        // Describe the touchable area as a rect.
        val right = this.width - this.paddingEnd
        // The area ends at the end padding and is vertically centred: width 300, paddingEnd 16,
        // icon 24x24 and height 48 give left 260, right 284, top 12, bottom 36.
        val left = right - iconWidth

        val top = (this.height - iconHeight) / 2
        val bottom = top + iconHeight

        // The hit test uses the Rect that ViewUtils returns for these coordinates.
        val interactableRect = ViewUtils.createTouchRect(context, left, top, right, bottom)

        return interactableRect.contains(event.x.toInt(), event.y.toInt())
    }

    private fun togglePasswordVisibility() {
        passwordVisible = !passwordVisible
        updateTransformation()
    }

    private fun updateTransformation() {
        // The cursor position is saved so it can be put back after the transformation method is
        // swapped.
        val cursorPos = selectionEnd
        transformationMethod = if (passwordVisible) {
            // Start, top and bottom compound drawables are set to null here, so only the end icon
            // remains.
            setCompoundDrawablesWithIntrinsicBounds(null, null, visibleIcon, null)
            HideReturnsTransformationMethod.getInstance()
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, hiddenIcon, null)
            PasswordTransformationMethod.getInstance()
        }

        // selectionEnd is -1 when there is no selection; 0 and -1 are not restored.
        if (cursorPos > 0) {
            setSelection(cursorPos)
        }
    }

    /**
     * Hide password if password is in visible mode.
     */
    fun hidePassword() {
        // This also runs from init, so the field always starts masked whatever the earlier state.
        passwordVisible = false
        updateTransformation()
    }
}
