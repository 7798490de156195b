/*
 * Hosts two consumption tabs, week and month, in a swipeable pager linked to a tab strip. start()
 * puts the device number and minimum time into the launch intent. The lazy properties read them
 * back, and setupViewPager hands both values to each fragment. Titles and fragments are added in
 * the same order, so tab 0 is the week page and tab 1 is the month page.
 */
package com.kk.trackerkt.ui.device.consume

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.adapter.SimpleFragmentPagerAdapter
import com.kk.framework.core.ui.viewpager.ScrollableViewPager
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity

class DeviceConsumeActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_consume_layout)
        setContentBackground(getColor(R.color.colorBlack))
        setupViewPager()
    }

    private fun setupViewPager() {
        val titles = ArrayList<String>()
        // Keep this order in step with the fragments list below, because both lists are handed to
        // the pager adapter side by side.
        val titleRes = intArrayOf(R.string.consume_tab_week, R.string.consume_tab_month)
        for (i in titleRes.indices) {
            titles.add(getString(titleRes[i]))
        }
        val fragments: MutableList<DeviceConsumeFragment> = ArrayList()
        fragments.add(DeviceConsumeFragment.newWeekInstance(deviceNo, minTime))
        fragments.add(DeviceConsumeFragment.newMonthInstance(deviceNo, minTime))
        val pagerAdapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        val viewPager = findViewById<ScrollableViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter
        viewPager.scrollable = true
        viewPager.smoothScrollEnabled = true
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Read on first use in setupViewPager; a missing extra or a null intent gives an empty device
     * number.
     */
    private val deviceNo: String by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra("KEY_DEVICE_NO") ?: ""
    }

    /**
     * Falls back to 0 when the extra is absent.
     */
    private val minTime: Long by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getLongExtra("KEY_MIN_TIME", 0L) ?: 0L
    }

    companion object {

        /**
         * These extra keys must match the ones read by deviceNo and minTime.
         */
        fun start(activity: Activity, deviceNo: String, mintime: Long) {
            val starter = Intent(activity, DeviceConsumeActivity::class.java)
            starter.putExtra("KEY_DEVICE_NO", deviceNo)
            starter.putExtra("KEY_MIN_TIME", mintime)
            activity.startActivity(starter)
        }
    }
}
