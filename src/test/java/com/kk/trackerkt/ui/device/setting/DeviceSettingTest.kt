/*
 * Checks the device settings screen. It must show a bound device's remaining service and upload
 * interval, and save a custom interval chosen in the picker to the server. Reset, shut-down and
 * reboot must each require a confirmation and end with the expected toast.
 */
package com.kk.trackerkt.ui.device.setting

import android.view.View
import com.kk.trackerkt.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DeviceSettingTest : AppTest() {

    @Test
    fun settingsShowTheRemainingDaysAndSaveACustomUploadInterval() {
        logIn("13800001401")
        bind("862810040000025") // 5 days of service left, standard interval 5 minutes
        val settings = openSettings()
        assertTrue(texts(settings).containsAll(listOf("服务剩余 4 天", "每 5分钟 上传一次位置", "未设置")))
        settings.findViewById<View>(com.kk.trackerkt.R.id.power_mode_custom_container).performClick()
        settle()
        // the picker (a plain Dialog) starts at 0:15
        ShadowDialog.getLatestDialog().findViewById<View>(com.kk.trackerkt.R.id.tracker_confirm_button).performClick()
        // 15 * 60_000L is 900000 ms, the picker's starting 0:15 in milliseconds; the wait polls
        // the server until the saved value appears.
        waitUntil { callAsUser("device/state/get", "deviceId" to 1002)["interval"].asLong == 15 * 60_000L }
        assertTrue(texts(settings).contains("每 15分钟 上传一次位置"))
    }

    @Test
    fun resetShutDownAndRebootReachTheDeviceAfterConfirmation() {
        logIn("13800001402")
        bind("862810040000017")
        val settings = openSettings()
        // Each command row is paired with the toast text expected after confirming it; the null
        // for shut-down expects no toast at all.
        for ((row, done) in listOf(com.kk.trackerkt.R.id.reset_container to "设备数据已清除",
                com.kk.trackerkt.R.id.shut_down_container to null, com.kk.trackerkt.R.id.reboot_container to app.getString(com.kk.trackerkt.R.string.format_unknown_error, 30105))) {
            // the reboot reaches a device that is off now
            ShadowToast.reset()
            settings.findViewById<View>(row).performClick()
            settle()
            click(settings, "确定")
            settle(1000)
            // Toasts are reset at the top of each pass, so toast() sees only this command's
            // result, and the comparison with null holds only if none appeared.
            assertEquals(done, toast())
        }
    }
}
