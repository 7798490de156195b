/*
 * Hosts a two-tab pager of step statistics for one device. start() packs the device number and a
 * minimum time into the intent, and the lazy fields read them back. onCreate then builds a weekly
 * and a monthly DeviceStepFragment from that same pair and binds them to the tab layout.
 */
package com.kk.trackerkt.ui.device.step

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.device.probe.setStatusBarColor
import com.kk.framework.core.ui.adapter.SimpleFragmentPagerAdapter
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import kotlinx.android.synthetic.main.activity_profile_step.*

/**
 * 步数 Activity（包含周/月标签页）。
 */
class DeviceStepActivity : BaseToolbarActivity() {

    companion object {
        /** Started as its three sibling statistics screens are, with the extras read below. */
        fun start(activity: Activity, deviceNo: String, minTime: Long) {
            // The extra keys here must match the literal keys the lazy fields below read, or the
            // fragments receive an empty device number and a zero minimum time.
            val starter = Intent(activity, DeviceStepActivity::class.java)
            starter.putExtra("KEY_DEVICE_NO", deviceNo)
            starter.putExtra("KEY_MIN_TIME", minTime)
            activity.startActivity(starter)
        }
    }

    // First read from setupViewPager during onCreate; a missing extra becomes an empty string, and
    // NONE synchronization assumes access only from the main thread.
    private val deviceNo by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra("KEY_DEVICE_NO") ?: ""
    }

    // Defaults to 0 when absent, in which case the fragments' clamp of their starting time to
    // minTime has no effect.
    private val minTime by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getLongExtra("KEY_MIN_TIME", 0L) ?: 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_profile_step)
        setStatusBarColor(window, getColor(R.color.colorPrimary))
        setupViewPager()
    }

    private fun setupViewPager() {
        val titles = ArrayList<String>()
        // Titles and fragments are kept in matching order, weekly then monthly, so each tab label
        // lines up with its page.
        val tabTitles = listOf(R.string.profile_step_weekly, R.string.profile_step_monthly)
        for (i in tabTitles.indices) {
            titles.add(getString(tabTitles[i]))
        }

        val fragments = ArrayList<Fragment>().apply {
            add(DeviceStepFragment.newWeekInstance(deviceNo, minTime))
            add(DeviceStepFragment.newMonthInstance(deviceNo, minTime))
        }

        val adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        view_pager.adapter = adapter
        view_pager.scrollable = true
        view_pager.smoothScrollEnabled = true
        // Called after the adapter is set so the tabs are created from the pager's pages.
        tab_layout.setupWithViewPager(view_pager)
    }
}
