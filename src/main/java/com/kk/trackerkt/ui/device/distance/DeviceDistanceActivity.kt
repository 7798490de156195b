/*
 * Shows distance statistics for one device in two swipeable tabs, a week view and a month view.
 * Both views are built from the device number and minimum time passed in the launching intent.
 * setupViewPager builds tab titles and fragments as two lists that match by position, hands both
 * to a pager adapter, and then links the tab layout to the pager.
 */
package com.kk.trackerkt.ui.device.distance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.adapter.SimpleFragmentPagerAdapter
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import kotlinx.android.synthetic.main.activity_device_distance.*
import kotlin.LazyThreadSafetyMode.NONE

class DeviceDistanceActivity : BaseToolbarActivity() {

    companion object {
        fun start(activity: Activity, deviceNo: String, minTime: Long) {
            val i = Intent(activity, DeviceDistanceActivity::class.java)
            i.putExtra("KEY_DEVICE_NO", deviceNo)
            i.putExtra("KEY_MIN_TIME", minTime)
            activity.startActivity(i)
        }
    }

    /**
     * Falls back to an empty device number when there is no intent or no extra.
     */
    private val deviceNo by lazy(NONE) {
        intent?.getStringExtra("KEY_DEVICE_NO") ?: ""
    }

    /**
     * Falls back to 0 when the extra is absent.
     */
    private val minTime by lazy(NONE) {
        intent?.getLongExtra("KEY_MIN_TIME", 0L) ?: 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_distance)
        super.setContentBackground(getColor(R.color.colorAccent))
        setupViewPager()
    }

    private
    fun setupViewPager() {
        val tabTitles = run {
            // The title at index i labels fragments[i], so these ids and the fragment list must
            // keep the same length and order.
            val ids = intArrayOf(
                R.string.title_distance,
                R.string.title_run_statistics
            )
            val result = mutableListOf<String>()
            for (i in ids.indices) {
                result.add(getString(ids[i]))
            }
            result
        }

        val fragments = run {
            val result = mutableListOf<Fragment>()
            // Week comes first and month second, matching the order of the titles.
            result.add(DeviceDistanceFragment.newWeekInstance(deviceNo, minTime))
            result.add(DeviceDistanceFragment.newMonthInstance(deviceNo, minTime))
            result
        }
        val adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, tabTitles)
        view_pager.adapter = adapter
        view_pager.scrollable = true
        view_pager.smoothScrollEnabled = true
        // Tabs take their labels from the adapter's page titles, so this call comes after the
        // adapter is set.
        tab_layout.setupWithViewPager(view_pager)
    }

}
