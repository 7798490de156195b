/*
 * Hosts a two-tab bar-chart screen for one device. start packs a device number and a minimum time
 * into the launching Intent, and the lazy fields read them back. onCreate then builds a pager
 * whose week and month tabs each hold a DeviceDurationFragment given those two values.
 */
package com.kk.trackerkt.ui.device.duration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.kk.framework.core.ui.adapter.SimpleFragmentPagerAdapter
import com.kk.framework.core.ui.viewpager.ScrollableViewPager
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity

/** 设备时长统计页，内置周 / 月两个图表 Tab。 */
class DeviceDurationActivity : BaseToolbarActivity() {
    companion object Launcher {
        /**
         * These keys must match the ones read by deviceNo and minTime below, or the extras come
         * back as their defaults.
         */
        private const val KEY_DEVICE_NO = "KEY_DEVICE_NO"
        private const val KEY_MIN_TIME = "KEY_MIN_TIME"

        /** 启动设备时长页。 */
        fun start(activity: Activity, deviceNo: String, minTime: Long) {
            activity.startActivity(Intent(activity, DeviceDurationActivity::class.java).apply {
                putExtra(KEY_DEVICE_NO, deviceNo)
                putExtra(KEY_MIN_TIME, minTime)
            })
        }
    }

    /**
     * Falls back to an empty string when the intent or extra is absent; no lazy locking is used,
     * so it is read only on the main thread.
     */
    private val deviceNo: String by lazy(LazyThreadSafetyMode.NONE) { intent?.getStringExtra(KEY_DEVICE_NO) ?: "" }
    private val minTime: Long by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra(KEY_MIN_TIME, 0L) ?: 0L }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_bar_chart)
        setContentBackground(getColor(R.color.bg_content_highlight))

        setupViewPager()
    }

    private fun setupViewPager() {
        val titles = mutableListOf<String>()
        // Title order must match the fragment order below, since the adapter pairs titles and
        // pages by index.
        intArrayOf(R.string.week, R.string.month).forEach { titleId ->
            titles.add(getString(titleId))
        }

        val list = mutableListOf<Fragment>().apply {
            add(DeviceDurationFragment.newWeekInstance(deviceNo, minTime))
            add(DeviceDurationFragment.newMonthInstance(deviceNo, minTime))
        }

        val adapter = SimpleFragmentPagerAdapter(supportFragmentManager, list, titles)
        val viewPager: ScrollableViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = adapter
        viewPager.scrollable = true
        viewPager.smoothScrollEnabled = true

        val tabLayout: TabLayout = findViewById(R.id.tab_layout)
        // Runs after the adapter is set so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager)
    }
}
