/*
 * Shows the guide as swipeable pages on a primary-colour background. Through start, callers choose
 * whether an enter button should appear. That flag travels as an intent extra, is read lazily
 * once, and is passed to GuidePagerAdapter.
 */
package com.kk.trackerkt.ui.mine.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.mine.guide.adapter.GuidePagerAdapter
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseToolbarActivity() {

    // False when the extra is absent or there is no intent.
    private val enterButtonFlag by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getBooleanExtra(KEY_SHOW_ENTER_BUTTON, false) ?: false
    }

    companion object {
        private const val KEY_SHOW_ENTER_BUTTON = "KEY_SHOW_ENTER_BUTTON"
        fun start(activity: Activity, showEnter: Boolean = false) {
            val intent = Intent(activity, GuideActivity::class.java)
            intent.putExtra(KEY_SHOW_ENTER_BUTTON, showEnter)
            activity.startActivity(intent)
        }
    }

    private fun setupPager() {
        view_pager.adapter = GuidePagerAdapter(this, enterButtonFlag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        setContentBackground(getColor(R.color.colorPrimary))

        // When the enter button is requested, back navigation is locked before the pager is built.
        if (enterButtonFlag) {
            lockBackNavigation()
        }

        setupPager()
    }
}
