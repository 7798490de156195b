/*
 * Hosts the main screen: a pager of three fragments (device, map, mine) that cannot be swiped,
 * bound to a fixed tab bar with custom tab views, and opened on the map. A starting intent can
 * carry boolean extras that open the message list or the device bind scan example on top. These
 * extras are handled in onCreate and again in onNewIntent. A fragment lifecycle callback,
 * registered in onCreate and removed in onDestroy, reports the start and end of page use to
 * StatReporter as those three fragments resume and pause. onCreate also shows a location notice
 * when permission or the location service is missing, and it runs the upgrade check.
 */
package com.kk.trackerkt.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log.debug
import app.device.probe.LocationUtils
import app.device.probe.resetStatusBarColor
import app.device.probe.setFullScreenLayout
import com.google.android.material.tabs.TabLayout
import com.kk.framework.core.ui.adapter.SimpleFragmentPagerAdapter
import com.kk.trackerkt.R
import com.kk.trackerkt.TrackerApplication
import com.kk.trackerkt.data.stat.StatReporter
import com.kk.trackerkt.ui.common.base.BaseActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.device.DeviceFragment
import com.kk.trackerkt.ui.device.bind.DeviceBindScanExampleActivity
import com.kk.trackerkt.ui.map.MapFragment
import com.kk.trackerkt.ui.message.MessageActivity
import com.kk.trackerkt.ui.mine.MineFragment
import com.kk.trackerkt.ui.util.PageTitles
import kotlinx.android.synthetic.main.activity_tracker.*

class TrackerActivity : BaseActivity() {

    // Kept in step with tabIcons and with the fragment order in setupViewPager: index 0 is device,
    // 1 is map and 2 is me.
    private val tabTitles = intArrayOf(
            R.string.tab_name_device,
            R.string.tab_name_map,
            R.string.tab_name_me
    )

    private val tabIcons = intArrayOf(
            R.drawable.ic_tab_device,
            R.drawable.ic_tab_map,
            R.drawable.ic_tab_profile
    )

    // Each extra is removed before its screen starts, so calling this again on the same intent
    // does not open that screen twice. If both extras are set, both screens start, the message
    // list first.
    private fun handleIntentExtras() {
        intent?.apply {
            if (getBooleanExtra("KEY_JUMP_TO_MESSAGE_LIST", false)) {
                removeExtra("KEY_JUMP_TO_MESSAGE_LIST")
                MessageActivity.start(this@TrackerActivity)
            }

            if (getBooleanExtra("KEY_JUMP_TO_DEVICE_BIND_SCAN_EXAMPLE", false)) {
                removeExtra("KEY_JUMP_TO_DEVICE_BIND_SCAN_EXAMPLE")
                DeviceBindScanExampleActivity.start(this@TrackerActivity)
            }
        }
    }

    // Only the three tab fragments are reported; any other fragment of this manager is ignored.
    // The page title is looked up from the fragment's simple class name.
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (f is DeviceFragment || f is MapFragment || f is MineFragment) {
                debug(f.javaClass.simpleName)
                StatReporter.endPageUse(PageTitles.getPageTitle(f.javaClass.simpleName))
            }
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f is DeviceFragment || f is MapFragment || f is MineFragment) {
                debug(f.javaClass.simpleName)
                StatReporter.startPageUse(PageTitles.getPageTitle(f.javaClass.simpleName))
            }
        }
    }

    private fun setupViewPager() {
        val fragments = ArrayList<Fragment>()
        fragments.add(DeviceFragment.newInstance())
        fragments.add(MapFragment.newInstance())
        fragments.add(MineFragment.newInstance())

        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments)
        // 3 fragments give a limit of 2, so even from the middle map page every other page stays
        // within the retained range.
        view_pager.offscreenPageLimit = fragments.size - 1
        view_pager.scrollable = false
        view_pager.smoothScrollEnabled = false
        // Index 1 is MapFragment, so the screen opens on the map tab.
        view_pager.currentItem = 1

        tab_layout.tabMode = TabLayout.MODE_FIXED
        // A null drawable removes the selected-tab underline.
        tab_layout.setSelectedTabIndicator(null)
        // This creates one tab per pager page, so tabCount is 3 and matches tabTitles and
        // tabIcons. Adding a fragment without extending both arrays would make the loop below
        // index past their end.
        tab_layout.setupWithViewPager(view_pager)

        for (i in 0 until tab_layout.tabCount) {
            val customView = LayoutInflater.from(this).inflate(R.layout.item_main_tab, tab_layout, false)
            val icon: ImageView = customView.findViewById(R.id.icon)
            val text: TextView = customView.findViewById(R.id.text)
            icon.setImageResource(tabIcons[i])
            text.setText(tabTitles[i])
            tab_layout.getTabAt(i)?.customView = customView
        }
    }

    // The notice shows if either the permission or the location service is missing. Its action
    // opens the location settings with request code 0.
    private fun checkPermissions() {
        val lackPermission = !LocationUtils.hasLocationPermission(this)
        val servicedDisabled = !LocationUtils.isLocationEnabled(this)

        if (lackPermission || servicedDisabled) {
            DialogHelper.showLocationNoticeDialog(supportFragmentManager) {
                LocationUtils.openLocationSettings(this, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_tracker)

        window.decorView.setBackgroundColor(getColor(R.color.colorPrimary))

        // Passing false means the callback is not recursive, so child fragments nested inside the
        // tab fragments are not reported.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        handleIntentExtras()
        resetStatusBarColor(this)
        setFullScreenLayout(this)
        setupViewPager()
        checkPermissions()
        TrackerApplication.checkUpgrade(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the callback does not outlive this activity.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets handleIntentExtras, which reads intent, see the new
        // extras instead of the ones it started with.
        super.setIntent(intent)

        intent?.let {
            handleIntentExtras()
        }
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, TrackerActivity::class.java))

        /**
         * NEW_TASK together with CLEAR_TASK empties the existing task, so the new TrackerActivity
         * becomes its root. It then opens the scan example.
         */
        fun startForDeviceBindScan(activity: Activity) = activity.startActivity(Intent(activity, TrackerActivity::class.java).apply {
            putExtra("KEY_JUMP_TO_DEVICE_BIND_SCAN_EXAMPLE", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })

        /**
         * Sets no task flags, so the new instance is started from the caller in the usual way.
         */
        fun startForMessages(activity: Activity) = activity.startActivity(Intent(activity, TrackerActivity::class.java).apply {
            putExtra("KEY_JUMP_TO_MESSAGE_LIST", true)
        })

        /**
         * Clears the task in the same way as startForDeviceBindScan, but adds no extra, so no
         * screen opens on top.
         */
        fun startClearTop(activity: Activity) = activity.startActivity(Intent(activity, TrackerActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }
}
