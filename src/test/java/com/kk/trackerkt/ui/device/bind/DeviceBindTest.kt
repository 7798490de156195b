package com.kk.trackerkt.ui.device.bind

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.device.DeviceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

class DeviceBindTest : AppTest() {

    /** The scanner, opened from the device tab's "+" after the launcher. */
    private fun scanner(): DeviceBindScanActivity {
        val main = launch<SplashActivity>().next<TrackerActivity>()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        val toolbar = { main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
                .requireView().findViewById<ToolbarView>(R.id.toolbar_view) }
        waitUntil { toolbar().rightButtonContainer.isShown }
        toolbar().rightButtonContainer.performClick()
        return main.next()
    }

    @Test
    fun typedAndScannedCodesShowTheBindState() {
        logIn("13800000101")
        val scan = scanner()
        println(texts(scan))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val link = scan.findViewById<TextView>(R.id.input_code_tv)
        (link.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(link) }
        val input = scan.next<DeviceBindInputCodeActivity>()
        input.findViewById<EditText>(R.id.input_code_et).setText("TRK-862810040000017")
        click(input, input.getString(R.string.device_bind_next))
        val typed = input.next<DeviceBindScanResultActivity>()
        println(texts(typed))
        input.finish()
        assertTrue(scan.findViewById<ZXingView>(R.id.zxingview).deliverScanResult("TRK-862810040000017"))
        val scanned = scan.next<DeviceBindScanResultActivity>()
        println(texts(scanned))
        assertEquals(texts(typed), texts(scanned))
    }

    private fun confirm(activity: android.app.Activity) {
        val button = activity.findViewById<android.view.View>(R.id.confirm_btn)
        assertTrue(button.isEnabled)
        button.performClick()
        settle(100)
    }

    @Test
    fun bindingAFreeDeviceRunsThroughWearerAndAreaToTheGuide() {
        logIn("13800000102")
        val location = android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9149; longitude = 116.3912; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(location)
        val scan = scanner()
        scan.findViewById<ZXingView>(R.id.zxingview).deliverScanResult("TRK-862810040000033")
        val result = scan.next<DeviceBindScanResultActivity>()
        confirm(result)
        val name = result.next<DeviceBindWearerNameActivity>()
        println(texts(name))
        name.findViewById<EditText>(R.id.name_et).setText("豆豆")
        confirm(name)
        val weight = name.next<DeviceBindWearerWeightActivity>()
        println(texts(weight))
        confirm(weight)
        val icon = weight.next<DeviceBindWearerIconActivity>()
        println(texts(icon))
        confirm(icon)
        val area = icon.next<DeviceBindAreaActivity>()
        println(texts(area))
        confirm(area)
        val edit = area.next<com.kk.trackerkt.ui.device.area.DeviceAreaEditActivity>()
        settle(1000)
        println(texts(edit))
        click(edit, edit.getString(R.string.device_area_edit_save))
        val done = edit.next<DeviceBindResultActivity>()
        println(texts(done))
        val guide = done.next<com.kk.trackerkt.ui.mine.guide.GuideActivity>()
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = pager.adapter!!.count - 1
        settle()
        click(guide, guide.getString(R.string.guide_enter))
        val main = guide.next<TrackerActivity>()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        settle(1000)
        println(texts(main))
        println(call("device/safearea/get", com.google.gson.JsonObject().apply { addProperty("deviceId", 1003) }))
    }
}
