/*
 * Tests binding from the device tab's add button. It covers a typed or scanned code, the result
 * screen for free and already bound devices, the wearer and area steps after a new bind, and a web
 * address in a QR code. Scans are fed straight into the ZXingView through deliverScanResult
 * instead of a camera, and each test walks from screen to screen with next. The companion's
 * location and long-press helpers are shared with DeviceAreaTest, which uses them to set an area's
 * centre on the map.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.activity.WebViewActivity
import com.kk.trackerkt.ui.device.DeviceFragment
import com.kk.trackerkt.ui.device.area.DeviceAreaEditActivity
import com.kk.trackerkt.ui.device.manage.DeviceManageActivity
import com.kk.trackerkt.ui.mine.guide.GuideActivity
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class DeviceBindTest : AppTest() {

    /** The scanner, opened from the device tab's "+" after the launcher. */
    private fun scanner(): DeviceBindScanActivity {
        val main = launch<SplashActivity>().next<TrackerActivity>()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        val toolbar = { main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
                .requireView().findViewById<ToolbarView>(R.id.toolbar_view) }
        // Waits for the add button to be shown, since it can appear only after the tab has loaded.
        waitUntil { toolbar().rightButtonContainer.isShown }
        toolbar().rightButtonContainer.performClick()
        // The activity type for next is inferred from the return type.
        return main.next()
    }

    /**
     * The scanner must return true for the delivered code, or the test fails here.
     */
    private fun scan(code: String) = scanner().also { assertTrue(it.findViewById<ZXingView>(R.id.zxingview).deliverScanResult(code)) }

    private fun confirm(activity: Activity) {
        val button = activity.findViewById<View>(R.id.confirm_btn)
        // performClick does not check isEnabled itself, so the button's enabled state is asserted
        // first.
        assertTrue(button.isEnabled)
        button.performClick()
        settle(100)
    }

    @Test
    fun typedAndScannedCodesShowTheBindState() {
        logIn("13800000101")
        val scan = scanner()
        // Moves main-looper time on ten seconds; the manual-entry link is expected to be shown
        // after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val link = scan.findViewById<TextView>(R.id.input_code_tv)
        assertTrue(link.isShown)
        (link.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(link) }
        val input = scan.next<DeviceBindInputCodeActivity>()
        input.findViewById<EditText>(R.id.input_code_et).setText("862810040000017")
        click(input, input.getString(R.string.device_bind_next))
        val typed = texts(input.next<DeviceBindScanResultActivity>())
        assertTrue(typed.toString(), typed.containsAll(listOf(app.getString(R.string.dbs_title_not_bind), "862810040000017")))
        assertTrue(scan.findViewById<ZXingView>(R.id.zxingview).deliverScanResult("862810040000017"))
        // The scanned code must lead to exactly the same result-screen texts as the typed one.
        assertEquals(typed, texts(scan.next<DeviceBindScanResultActivity>()))
    }

    @Test
    fun bindingAFreeDeviceRunsThroughWearerAndAreaToTheGuide() {
        logIn("13800000102")
        // Gives the map on the area step a location fix.
        standNearTheForbiddenCity()
        val result = scan("862810040000033").next<DeviceBindScanResultActivity>()
        confirm(result)
        val name = result.next<DeviceBindWearerNameActivity>()
        name.findViewById<EditText>(R.id.name_et).setText("豆豆")
        confirm(name)
        val weight = name.next<DeviceBindWearerWeightActivity>()
        // Weight and icon are confirmed with what the screens start with.
        confirm(weight)
        val icon = weight.next<DeviceBindWearerIconActivity>()
        confirm(icon)
        val area = icon.next<DeviceBindAreaActivity>()
        confirm(area)
        val edit = area.next<DeviceAreaEditActivity>()
        edit.findViewById<EditText>(R.id.name_et).setText("家")
        longPressMap(edit)
        waitUntil { edit.findViewById<TextView>(R.id.address_tv).text.contains("景山前街") }
        click(edit, edit.getString(R.string.device_area_edit_save))
        // After saving, the bind result screen leads straight into the guide.
        val guide = edit.next<DeviceBindResultActivity>().next<GuideActivity>()
        val pager = guide.findViewById<ViewPager>(R.id.view_pager)
        // Jumps to the guide's last page, where its enter button is.
        pager.currentItem = pager.adapter!!.count - 1
        settle()
        click(guide, guide.getString(R.string.guide_enter))
        val main = guide.next<TrackerActivity>()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        // the device tab shows the new device (its seeded service has run out: in arrears)
        waitUntil { texts(main).contains(app.getString(R.string.device_list_charge)) }
        // Device 1003 now has exactly the area created while binding.
        val areas = viewModel(DeviceAreaViewModel::class.java).queryDeviceAreaMaxCountAndAreaList(1003).await().data.second!!
        assertEquals(listOf("家"), areas.map { it.name })
    }

    @Test
    fun aDeviceBoundToAnotherAccountGetsAnApplyTheOwnerSees() {
        logIn("13800000103")
        bind("862810040000025")
        // The first account binds the device and logs out, so the second can scan a device that is
        // already bound.
        viewModel(UserManagerViewModel::class.java).logout().await()
        logIn("13800000104")
        val result = scan("862810040000025").next<DeviceBindScanResultActivity>()
        assertTrue(texts(result).contains(app.getString(R.string.dbs_device_bind_other)))
        confirm(result)
        result.next<TrackerActivity>()
        assertEquals(app.getString(R.string.dbs_bind_success), toast())
        viewModel(UserManagerViewModel::class.java).logout().await()
        // The owner logs in again to see the apply.
        assertTrue(viewModel(UserManagerViewModel::class.java).login("13800000103", PASSWORD).await().isSuccess)
        val manage = launch<DeviceManageActivity>()
        // The owner's manage screen lists the applicant, whose name ends in the last four digits
        // of its phone number.
        waitUntil { texts(manage).any { it.contains("用户0104") } }
    }

    @Test
    fun aUrlInAQrCodeOpensTheWebPage() {
        logIn("13800000105")
        // A code that is a web address opens the web screen instead of a bind result, with the
        // address among the intent's extras.
        val web = scan("https://example.com/help").next<WebViewActivity>()
        assertTrue(web.intent.extras.toString().contains("https://example.com/help"))
    }

    companion object {
        /** The phone's GPS fix (WGS-84) a few steps from the place list's 故宫博物院. */
        fun standNearTheForbiddenCity() = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
                .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9149; longitude = 116.3912; time = System.currentTimeMillis() })

        /** A long press in the middle of the stand-in map's area (its camera target). */
        fun longPressMap(activity: Activity) {
            // Walks the view tree one level at a time until a level is empty, and takes the first
            // view whose class name ends in $MapArea; first throws if none matches.
            val map = activity.window.decorView.let { d -> generateSequence(listOf(d)) { level ->
                level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }
                        .takeIf { it.isNotEmpty() } }.flatten().first { it.javaClass.name.endsWith("\$MapArea") } }
            val down = SystemClock.uptimeMillis()
            map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, map.width / 2f, map.height / 2f, 0))
            // A second of main-looper time passes between down and up at the same centre point, so
            // the gesture counts as a long press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        }
    }
}
