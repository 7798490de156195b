/*
 * Wraps each subclass's content in a frame with a toolbar above a content container, and the
 * setContentView overrides redirect layouts into that container. Both the toolbar navigation
 * button and the system back key go through onBackRequested, which finishes unless
 * lockBackNavigation was called. The title defaults to the activity's manifest label.
 */
package com.kk.trackerkt.ui.common.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.ToolbarView
import kotlinx.android.synthetic.main.activity_base_toolbar.*

open class BaseToolbarActivity : BaseActivity() {

    private var backBlocked = false

    private fun setupNavigation() {
        base_toolbar_view.setOnNavigationClickListener {
            onBackRequested()
        }
    }

    private fun setupTitle() {
        var labelRes = 0
        try {
            // labelRes is 0 when the label is a literal string or absent, and then the title stays
            // unset. Lookup failures are printed and ignored.
            labelRes = packageManager.getActivityInfo(componentName, 0).labelRes
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (labelRes != 0) {
            base_toolbar_view.setTitle(labelRes)
        }
    }

    protected val contentContainer: ViewGroup
        get() = base_content_container

    protected val toolbarView: ToolbarView
        get() = base_toolbar_view

    // Open so subclasses can intercept both back paths in one place.
    protected open fun onBackRequested() {
        if (!backBlocked) {
            finish()
        }
    }

    // One-way: nothing here resets backBlocked.
    protected fun lockBackNavigation() {
        backBlocked = true
        base_toolbar_view.hideNavigationButton()
    }

    protected fun setContentBackground(@ColorInt color: Int) {
        base_content_container.setBackgroundColor(color)
    }

    protected fun setToolbarBackground(@ColorInt color: Int) {
        base_toolbar_view.setBackgroundColor(color)
    }

    override fun onBackPressed() {
        onBackRequested()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls AppCompatActivity's version to install the frame, since this class's own overrides
        // target a container that does not exist yet.
        super.setContentView(R.layout.activity_base_toolbar)

        setupNavigation()
        setupTitle()
        setToolbarBackground(getColor(R.color.color_bg_primary))
        setContentBackground(getColor(R.color.color_bg_secondary))
    }

    override fun setContentView(view: View) {
        // Clears the container first, so repeated calls replace the content rather than stacking
        // it.
        base_content_container.removeAllViews()
        base_content_container.addView(view)
        // Invokes the content-changed hook that setContentView normally triggers.
        onContentChanged()
    }

    override fun setContentView(layoutResID: Int) {
        base_content_container.removeAllViews()
        View.inflate(this, layoutResID, base_content_container)
        onContentChanged()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        base_content_container.removeAllViews()
        base_content_container.addView(view, params)
        onContentChanged()
    }
}
