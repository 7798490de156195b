/*
 * Builds a toolbar by inflating a fixed layout into this FrameLayout. It offers setters for a
 * navigation button, a title, a left and a right button, and a right-side extra view inflated on
 * demand. Construction inflates the layout first and then applies the optional XML attributes, so
 * every attribute step can find the inflated children. All child access goes through
 * findViewCached, which keeps findViewById results by id. Each side button holds an icon view and
 * a text view in one container; the icon and text setters show one and hide the other, and clicks
 * and enabled state are wired on the container.
 */
package com.kk.framework.core.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import com.kk.framework.core.R
import app.view.setDebounceClickListener
import java.util.HashMap

class ToolbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {


    /**
     * Extra views, null until inflated. The right one is set by inflateRightAdditionalView and
     * then returned by getRightAdditionalView; getLeftAdditionalView throws while the left one is
     * null.
     */
    private var leftAdditionalView: View? = null
    private var rightAdditionalView: View? = null

    /**
     * Inflation must come before attribute handling. applyStyledAttributes casts findViewCached
     * results to concrete view types, and before inflate those lookups return null, so the casts
     * would fail.
     */
    init {
        inflateLayout(context)
        applyStyledAttributes(context, attrs)
    }

    /**
     * Kotlin runs this initializer after the init block above, because it is declared later.
     * Entries cached while applying attributes are therefore dropped, and later lookups start from
     * an empty cache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a child view by id once and remembers the result.
    fun findViewCached(@IdRes id: Int): View? {
        // The map is created on first use. This check is what lets calls from init work, since at
        // that point the field still holds the JVM default null.
        if (viewCache == null) viewCache = hashMapOf()
        var view = viewCache!![id]
        // A null entry counts as missing, so an id that is not found is searched again on every
        // call. A found view is kept for the life of this toolbar, so a removed or replaced child
        // would still be returned.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    private fun applyStyledAttributes(context: Context, attrs: AttributeSet?) {
        // Each block below runs only when its attribute is present, so anything left unset keeps
        // the value from the inflated layout.
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView)
        try {

            // getDimensionPixelSize rounds to whole pixels; for example, 56dp at density 2.75
            // gives 154. Reassigning layoutParams is what makes the container request a new layout
            // with the changed height.
            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_height)) {
                val height =
                    attrsArray.getDimensionPixelSize(R.styleable.ToolbarView_tv_height, 0)
                val toolbarContainer =
                    (findViewCached(R.id.core_ui_toolbar_container) as ConstraintLayout).layoutParams
                toolbarContainer.height = height
                (findViewCached(R.id.core_ui_toolbar_container) as ConstraintLayout).layoutParams =
                    toolbarContainer
            }

            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_navigationIcon)) {
                val navigationIcon: Drawable? =
                    attrsArray.getDrawable(R.styleable.ToolbarView_tv_navigationIcon)
                (findViewCached(R.id.core_ui_navigation_ib) as AppCompatImageButton).setImageDrawable(
                    navigationIcon
                )
            }

            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_titleText)) {
                (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).text =
                    attrsArray.getText(R.styleable.ToolbarView_tv_titleText)
            }

            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_titleTextColor)) {
                (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).setTextColor(
                    attrsArray.getColorStateList(
                        R.styleable.ToolbarView_tv_titleTextColor
                    )
                )
            }
            // getDimension has already converted sp or dp to pixels, so the size is passed as PX
            // to avoid scaling twice. For example, 18sp at a scaled density of 3 arrives here as
            // 54f.
            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_titleTextSize)) {
                (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    attrsArray.getDimension(R.styleable.ToolbarView_tv_titleTextSize, 0F)
                )
            }

            // One size becomes both the width and the height of the left and right icons, so both
            // stay square and equal.
            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_buttonIconSize)) {
                val iconSize =
                    attrsArray.getDimensionPixelSize(R.styleable.ToolbarView_tv_buttonIconSize, 0)
                (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).let {
                    val existingLayoutParams = it.layoutParams
                    existingLayoutParams.width = iconSize
                    existingLayoutParams.height = iconSize
                    it.layoutParams = existingLayoutParams
                }
                (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).let {
                    val existingLayoutParams = it.layoutParams
                    existingLayoutParams.width = iconSize
                    existingLayoutParams.height = iconSize
                    it.layoutParams = existingLayoutParams
                }
            }

            // The same tint list goes to both icons. Because it is state-based, an icon disabled
            // through setLeftButtonEnabled or setRightButtonEnabled shows the disabled color if
            // the list defines one.
            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_buttonIconColor)) {
                val iconColor =
                    attrsArray.getColorStateList(R.styleable.ToolbarView_tv_buttonIconColor)
                (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).let {
                    ImageViewCompat.setImageTintList(it, iconColor)
                }
                (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).let {
                    ImageViewCompat.setImageTintList(it, iconColor)
                }
            }

            // Both button labels get the same size, passed in pixels for the same reason as the
            // title size.
            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_buttonTextSize)) {
                val textSize =
                    attrsArray.getDimension(R.styleable.ToolbarView_tv_buttonTextSize, 0F)
                (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).let {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).let {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
            }

            // Both button labels share this color list, so their enabled and disabled colors stay
            // alike.
            if (attrsArray.hasValue(R.styleable.ToolbarView_tv_buttonTextColor)) {
                val textColor =
                    attrsArray.getColorStateList(R.styleable.ToolbarView_tv_buttonTextColor)
                (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).let {
                    it.setTextColor(textColor)
                }
                (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).let {
                    it.setTextColor(textColor)
                }
            }

        } finally {
            // Recycling in finally returns the TypedArray even when one of the casts above throws.
            attrsArray.recycle()
        }
    }

    /**
     * Inflates with this view as root, so the layout's children are attached here directly. Then
     * sets full-width, content-height params on the toolbar itself.
     */
    private fun inflateLayout(context: Context) {
        inflate(context, R.layout.core_ui_view_layout_toolbar, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * GONE removes the button from layout. setNavigationIcon only changes the image and does not
     * make the button visible again.
     */
    fun hideNavigationButton() {
        (findViewCached(R.id.core_ui_navigation_ib) as AppCompatImageButton).visibility =
            View.GONE
    }

    /**
     * Hides the whole right container. Any later right icon or text setter makes it visible again.
     */
    fun hideRightButton() {
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).visibility =
            View.GONE
    }

    /**
     * GONE frees the title's space. Neither setTitle overload shows the title again.
     */
    fun hideTitle() {
        (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).visibility = View.GONE
    }

    /**
     * Inflates the stub only once. The first call sets the stub's layout and replaces the stub
     * with that layout's root, which is kept. Later calls return the same view and ignore
     * layoutId. T is not checked, so asking for the wrong type fails with ClassCastException at
     * the caller.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> inflateRightAdditionalView(@LayoutRes layoutId: Int): T {
        if (rightAdditionalView == null) {
            // The stub is fetched with findViewById, not through the cache. Once inflated, the
            // stub leaves the hierarchy, so this path must run only while rightAdditionalView is
            // still null.
            findViewById<ViewStub>(R.id.core_ui_right_additional_container).also {
                it.layoutResource = layoutId
            }
            rightAdditionalView =
                findViewById<ViewStub>(R.id.core_ui_right_additional_container).inflate()
        }
        return rightAdditionalView as T
    }

    /**
     * Throws NullPointerException while leftAdditionalView is null; otherwise returns it as T
     * without a type check.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getLeftAdditionalView(): T {
        return (leftAdditionalView
            ?: throw NullPointerException("please call inflateLeftAdditionalView() first")) as T
    }

    /**
     * The container holds the left icon and text and is the view that receives the left button's
     * clicks.
     */
    fun getLeftButtonContainer(): ViewGroup {
        return findViewCached(R.id.core_ui_left_button_container) as FrameLayout
    }


    /**
     * Valid only after inflateRightAdditionalView; before that it throws NullPointerException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getRightAdditionalView(): T {
        return (rightAdditionalView
            ?: throw NullPointerException("please call inflateRightAdditionalView() first")) as T
    }


    /**
     * Resolved through the cache on every read.
     */
    val rightButtonContainer: ViewGroup
        get() = findViewCached(R.id.core_ui_right_button_container) as FrameLayout

    /**
     * Icon, text and container are switched together, so the state-dependent colors of both
     * children match the container. A disabled container does not react to touch clicks.
     */
    fun setLeftButtonEnabled(enabled: Boolean) {
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).isEnabled = enabled
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).isEnabled = enabled
        (findViewCached(R.id.core_ui_left_button_container) as FrameLayout).isEnabled = enabled
    }

    /**
     * The left button shows either an icon or text. This shows the icon, hides the text and makes
     * the container visible.
     */
    fun setLeftButtonIcon(@DrawableRes drawableId: Int) {
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).setImageResource(
            drawableId
        )
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).visibility = View.GONE
        (findViewCached(R.id.core_ui_left_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * The opposite of the icon setter: shows the text, hides the icon and makes the container
     * visible.
     */
    fun setLeftButtonText(@StringRes textId: Int) {
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).setText(textId)
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).visibility =
            View.GONE
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_left_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * A single color applies to every state, replacing any state list set from XML, so disabled
     * text keeps the same color.
     */
    fun setLeftButtonTextColor(@ColorInt color: Int) {
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).setTextColor(color)
    }

    fun setNavigationIcon(@DrawableRes drawableId: Int) {
        (findViewCached(R.id.core_ui_navigation_ib) as AppCompatImageButton).setImageResource(
            drawableId
        )
    }

    /**
     * The listener is wrapped, so passing null installs a handler that does nothing on click. The
     * handler sits on the container, not on the icon or text.
     */
    fun setOnLeftButtonClickListener(listener: (() -> Unit)?) {
        (findViewCached(R.id.core_ui_left_button_container) as FrameLayout).setDebounceClickListener {
            listener?.invoke()
        }
    }

    /**
     * The navigation button gets the same wrapping as the left button, and a null listener makes
     * clicks do nothing.
     */
    fun setOnNavigationClickListener(listener: (() -> Unit)?) {
        (findViewCached(R.id.core_ui_navigation_ib) as AppCompatImageButton).setDebounceClickListener {
            listener?.invoke()
        }
    }

    /**
     * Attached to the right container, which hideRightButton hides and the right setters show.
     */
    fun setOnRightButtonClickListener(listener: (() -> Unit)?) {
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).setDebounceClickListener {
            listener?.invoke()
        }
    }

    /**
     * Makes the title a click target through the same wrapper.
     */
    fun setOnTitleClickListener(listener: (() -> Unit)?) {
        (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).setDebounceClickListener {
            listener?.invoke()
        }
    }

    /**
     * Mirrors setLeftButtonEnabled for the right icon, text and container.
     */
    fun setRightButtonEnabled(enabled: Boolean) {
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).isEnabled = enabled
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).isEnabled = enabled
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).isEnabled = enabled
    }

    /**
     * Shows the icon, hides the text and makes the container visible, even after hideRightButton.
     */
    fun setRightButtonIcon(@DrawableRes drawableId: Int) {
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).setImageResource(
            drawableId
        )
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).visibility =
            View.GONE
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * Shows the text, hides the icon and makes the container visible.
     */
    fun setRightButtonText(@StringRes textId: Int) {
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).setText(textId)
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).visibility =
            View.GONE
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * A single color for all states, like the left version.
     */
    fun setRightButtonTextColor(@ColorInt color: Int) {
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).setTextColor(color)
    }

    /**
     * Resolves a string resource; it does not make a title hidden by hideTitle visible.
     */
    fun setTitle(@StringRes textId: Int) {
        (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).setText(textId)
    }

    fun setTitleColor(@ColorInt color: Int) {
        (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).setTextColor(color)
    }

    /**
     * Keeps per-state colors, unlike the Int overload.
     */
    fun setLeftButtonTextColor(colorStateList: ColorStateList) {
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).setTextColor(
            colorStateList
        )
    }

    /**
     * A null drawable clears the icon, but the button stays visible and clickable.
     */
    fun setNavigationIcon(drawable: Drawable?) {
        (findViewCached(R.id.core_ui_navigation_ib) as AppCompatImageButton).setImageDrawable(
            drawable
        )
    }

    fun setRightButtonTextColor(colorStateList: ColorStateList) {
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).setTextColor(
            colorStateList
        )
    }

    /**
     * Sets the title text as given; visibility is left unchanged.
     */
    fun setTitle(text: CharSequence) {
        (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).text = text
    }

    fun setTitleColor(colorStateList: ColorStateList) {
        (findViewCached(R.id.core_ui_title_tv) as AppCompatTextView).setTextColor(colorStateList)
    }

    /**
     * Accepts null, which empties the icon while still switching to icon mode and hiding the text.
     */
    fun setLeftButtonIcon(drawable: Drawable?) {
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).setImageDrawable(
            drawable
        )
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).visibility = View.GONE
        (findViewCached(R.id.core_ui_left_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * Same switch to text mode as the resource overload, using the given text directly.
     */
    fun setLeftButtonText(text: CharSequence) {
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).text = text
        (findViewCached(R.id.core_ui_left_button_iv) as AppCompatImageView).visibility =
            View.GONE
        (findViewCached(R.id.core_ui_left_button_tv) as AppCompatTextView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_left_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * A null drawable leaves an empty but visible and clickable right button.
     */
    fun setRightButtonIcon(drawable: Drawable?) {
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).setImageDrawable(
            drawable
        )
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).visibility =
            View.GONE
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }

    /**
     * Same switch to text mode as the resource overload; the container becomes visible again after
     * hideRightButton.
     */
    fun setRightButtonText(text: CharSequence) {
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).text = text
        (findViewCached(R.id.core_ui_right_button_iv) as AppCompatImageView).visibility =
            View.GONE
        (findViewCached(R.id.core_ui_right_button_tv) as AppCompatTextView).visibility =
            View.VISIBLE
        (findViewCached(R.id.core_ui_right_button_container) as FrameLayout).visibility =
            View.VISIBLE
    }
}
