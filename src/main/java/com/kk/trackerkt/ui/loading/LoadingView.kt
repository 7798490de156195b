/*
 * A full-size, clickable overlay that shows a container holding a frame animation and optional
 * text. show lays out the container and starts the animation immediately. showTimed makes the
 * overlay visible but defers that same layout step by the given delay through a posted runnable.
 * hide cancels any pending step, hides everything and stops the animation, and every entry point
 * first removes the pending runnable so only the latest call's timing applies.
 */
package com.kk.trackerkt.ui.loading

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.kk.android.tracker.jllt.R

/**
 * func: loading视图
 */
class LoadingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var containerView: ViewGroup
    private lateinit var animationView: ImageView
    private lateinit var descriptionView: TextView
    private lateinit var loadingAnimation: AnimationDrawable

    private var containerWidth: Int = 0
    private var topPadding: Int = 0

    /**
     * Despite its name, this runs updateLayout, the step that reveals the container and starts the
     * animation; showTimed posts it and each public method cancels it.
     */
    private val hideRunnable: Runnable

    /**
     * readDimens runs first so containerWidth and topPadding are set before any layout;
     * hideRunnable is a val and must be assigned exactly once here.
     */
    init {
        readDimens(context)
        initViews(context)
        hideRunnable = Runnable { updateLayout() }
    }

    private fun readDimens(context: Context) {
        val resources = context.resources
        containerWidth = resources.getDimensionPixelSize(R.dimen.loading_container_width)
        topPadding = resources.getDimensionPixelSize(R.dimen.loading_container_padding_top)
    }

    private fun initViews(context: Context) {
        // Filling the parent while clickable and focusable lets the overlay, once visible, take
        // touches meant for the views beneath it.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        isClickable = true
        isFocusable = true

        View.inflate(context, R.layout.view_loading, this)
        containerView = findViewById(R.id.loading_container)
        animationView = findViewById(R.id.loading_image_iv)
        descriptionView = findViewById(R.id.loading_text_tv)
        // The inflated image view's background must be an AnimationDrawable, or construction
        // throws ClassCastException.
        loadingAnimation = animationView.background as AnimationDrawable

        visibility = View.GONE
        containerView.visibility = View.GONE
        animationView.visibility = View.GONE
        descriptionView.visibility = View.GONE
    }

    private fun hideViews() {
        containerView.visibility = View.GONE
        descriptionView.visibility = View.GONE
        animationView.visibility = View.GONE

        if (loadingAnimation.isRunning) {
            loadingAnimation.stop()
        }
    }

    /**
     * Null or empty text makes the container wrap its content with no top padding; any text gives
     * it the fixed containerWidth and topPadding. In both cases the bottom padding is copied from
     * the animation view.
     */
    private fun updateLayout() {
        //判断描述文字是否添加
        if (TextUtils.isEmpty(descriptionView.text)) {
            descriptionView.visibility = View.GONE
            //调整宽度
            val layoutParams = containerView.layoutParams
            layoutParams.width = LayoutParams.WRAP_CONTENT
            containerView.layoutParams = layoutParams
            //调整下高度
            containerView.setPaddingRelative(
                containerView.paddingStart,
                0, containerView.paddingEnd,
                animationView.paddingBottom
            )
        } else {
            descriptionView.visibility = View.VISIBLE
            //调整宽度
            val layoutParams = containerView.layoutParams
            layoutParams.width = containerWidth
            containerView.layoutParams = layoutParams
            //调整下高度
            containerView.setPaddingRelative(
                containerView.paddingStart,
                topPadding,
                containerView.paddingEnd,
                animationView.paddingBottom
            )
        }

        animationView.visibility = View.VISIBLE
        containerView.visibility = View.VISIBLE

        // The animation is started only when it is not already running.
        if (!loadingAnimation.isRunning) {
            loadingAnimation.start()
        }
    }

    /**
     * 隐藏
     */
    @Synchronized
    fun hide() {
        // Cancelling first stops a pending showTimed from revealing the container after the
        // overlay has been hidden.
        removeCallbacks(hideRunnable)
        visibility = View.GONE
        hideViews()
    }

    /**
     * 延迟显示加载动画
     *
     * @param text 提示文字，可传空字串
     */
    @Synchronized
    fun showTimed(duration: Long, text: CharSequence?) {
        removeCallbacks(hideRunnable)
        descriptionView.text = text
        visibility = View.VISIBLE
        // For example, showTimed(300, null) leaves the overlay visible with its content hidden; if
        // hide or show comes within 300 ms, the runnable is removed and the delayed layout never
        // runs.
        postDelayed(hideRunnable, duration)
    }

    /**
     * 显示
     *
     * @param text 提示文字，可传空字串
     */
    @Synchronized
    fun show(text: CharSequence?) {
        removeCallbacks(hideRunnable)
        descriptionView.text = text
        visibility = View.VISIBLE
        updateLayout()
    }

}
