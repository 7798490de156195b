/*
 * Walks the firmware upgrade from the "me" tab. The version list marks the bound device as not
 * latest, and its first row opens the upgrade screen showing 1.2.0 and its notes. After the
 * upgrade is tapped, the screen shows upgrading until success is reported. A freshly launched
 * version list then shows 1.2.0 as current.
 */
package com.kk.trackerkt.ui.device.version

import androidx.recyclerview.widget.RecyclerView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.device.setting.mainOnTab
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceVersionTest : AppTest() {

    @Test
    fun theFirmwareListShowsVersionsAndAnUpgradeCompletesOnTheDeviceFeedback() {
        logIn("13800001431")
        bind("862810040000017") // firmware 1.0.1, 1.2.0 out
        permitNetwork()
        val main = mainOnTab(2)
        click(main, app.getString(R.string.mine_firmware_upgrade))
        val versions = main.next<DeviceVersionActivity>()
        waitUntil { texts(versions).contains(app.getString(R.string.not_latest_version)) }
        versions.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        val upgrade = versions.next<DeviceVersionUpgradeActivity>()
        assertTrue(texts(upgrade).containsAll(listOf("1.2.0", "降低待机功耗，改进定位精度")))
        click(upgrade, "立即升级")
        assertTrue(texts(upgrade).contains(app.getString(R.string.placeholder_upgrading_title)))
        // The 40-second limit leaves room for the device's feedback to report the finished
        // upgrade.
        waitUntil(40_000) { texts(upgrade).contains(app.getString(R.string.placeholder_upgrade_success_title)) }
        val again = launch<DeviceVersionActivity>()
        waitUntil { texts(again).contains(app.getString(R.string.pattern_current_version, "1.2.0")) }
    }
}
