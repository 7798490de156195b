/*
 * Shows the final binding screen as a placeholder in the content container. When the guide flag is
 * set, onCreate locks back navigation and opens the guide screen one second later. Without the
 * flag, a back request opens the main tracker screen instead.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.mine.guide.GuideActivity
import com.kk.trackerkt.ui.placeholder.PlaceholderManager

class DeviceBindResultActivity : BaseToolbarActivity() {

    private val showGuide by lazy(LazyThreadSafetyMode.NONE) { intent?.getBooleanExtra("KEY_SHOW_GUIDE", false) ?: false }

    /**
     * Handler() with no argument uses the looper of the calling thread. It is called from
     * onCreate, so the guide starts on the main thread after 1000 ms.
     */
    private fun scheduleGuide() {
        if (showGuide) {
            Handler().postDelayed({
                GuideActivity.start(this, true)
            }, 1000)
        }
    }

    private fun showResultInfo() {
        val contentContainer = contentContainer
        PlaceholderManager.show(contentContainer, 12)
    }

    /**
     * With the guide flag this override does nothing, which fits the lock set in onCreate. Without
     * it, back leads to TrackerActivity.
     */
    override fun onBackRequested() {
        if (!showGuide) {
            TrackerActivity.start(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_bind_result)
        // Back is locked only when the guide will follow, so the user stays here until it opens.
        if (showGuide) {
            super.lockBackNavigation()
        }
        showResultInfo()
        scheduleGuide()
    }

    companion object {
        fun start(activity: Activity, showGuide: Boolean) {
            val intent = Intent(activity, DeviceBindResultActivity::class.java)
            intent.putExtra("KEY_SHOW_GUIDE", showGuide)
            activity.startActivity(intent)
        }
    }

}
