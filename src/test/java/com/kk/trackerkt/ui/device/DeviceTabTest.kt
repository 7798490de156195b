/*
 * Drives the device tab through Robolectric from the launcher, against a server that the tests
 * also read and change directly through call and answer. DeviceTest holds the shared pieces:
 * helpers that open the main screen on the tab, find the tab's fragment view, read the next
 * started activity, work a picker dialog and read one device's server record back. Its @After hook
 * unbinds the seeded ids, so each test starts with unbound devices. Each test logs in with its own
 * phone number and binds devices. It waits until the screen reflects the server's state, then
 * checks the UI, the server record or both.
 */
package com.kk.trackerkt.ui.device

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.device.bind.DeviceBindScanActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.detail.DeviceDetailActivity
import com.kk.trackerkt.ui.device.wearer.DeviceWearerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The device tab's tests: seeded devices (017, 025 and the arrears 033) are unbound after each. */
abstract class DeviceTest : AppTest() {
    /**
     * NO_1 and NO_2 are read back below as device ids 1001 and 1002.
     */
    companion object {
        const val NO_1 = "862810040000017"
        const val NO_2 = "862810040000025"
        const val NO_3 = "862810040000033"
    }

    /**
     * Runs after every test of every subclass. Each unbind sits in runCatching, so a failing call
     * for an id the test never bound cannot fail the teardown or skip the remaining ids.
     */
    @After
    fun unbindSeededDevices() = listOf(1001, 1002, 1003).forEach {
        runCatching { call("device/unbind", json("deviceId" to it), TokenProvider.accessToken) }
    }

    /** The main screen from the launcher, on its device tab. */
    fun deviceTab(): TrackerActivity = launch<SplashActivity>().next<TrackerActivity>().also {
        // Switches tabs by the label the app shows, taken from the same string resource.
        click(it, app.getString(R.string.tab_name_device))
    }

    /**
     * first throws if no DeviceFragment is attached yet, and requireView throws before the
     * fragment's view exists, so callers use this only after deviceTab.
     */
    fun tab(main: TrackerActivity): View = main.supportFragmentManager.fragments.first { it is DeviceFragment }.requireView()

    /** The class of the activity started next. */
    fun started(): String {
        // Waits before reading because the start may come asynchronously. nextStartedActivity then
        // consumes that intent, so a later call sees the start after it; component!! expects an
        // explicit intent.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    /** Turns the shown picker's columns to [values] (as they read) and confirms; its dialog has no owner activity. */
    fun pick(vararg values: String) {
        // The picker dialog has no owner activity, so it is found as Robolectric's latest dialog,
        // and its decor view is searched instead of an activity's.
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // Columns are matched to values in layout order: values[0] sets the first column,
        // values[1] the second.
        val columns = picker.filterIsInstance<NumberPicker>()
        values.forEachIndexed { i, text ->
            val column = columns[i]
            val old = column.value
            // The value becomes the index of the text among displayedValues, so pick("5", "3")
            // chooses the entries that read 5 and 3, not the numbers 5 and 3.
            column.value = column.displayedValues.indexOf(text)
            // Setting value in code does not notify the listener, so the listener the shadow
            // recorded is called by hand with the old and new index, as a user scroll would do.
            shadowOf(column).onValueChangeListener.onValueChange(column, old, column.value)
        }
        picker.first { (it as? TextView)?.text == app.getString(R.string.text_dialog_positive) }.performClick()
        settle(100)
    }

    /** The server's view of a device bound to the logged-in account. */
    fun served(deviceId: Long): JsonObject = answer("device/getDeviceInfo", JsonObject(), TokenProvider.accessToken)
            .asJsonArray.map { it.asJsonObject }.first { it["deviceId"].asLong == deviceId }
}

/** The device tab from the launcher: placeholder, detail or list, refresh, status and controls, arrears, wearer. */
class DeviceTabTest : DeviceTest() {

    @Test
    fun withoutDevicesTheTabShowsThePlaceholderAndAdd() {
        logIn("13800000111")
        val main = deviceTab()
        // An account with no devices gets the placeholder, and the toolbar's right button then
        // acts as add.
        waitUntil { texts(main).contains(app.getString(R.string.placeholder_no_device_desc)) }
        val add = tab(main).findViewById<ToolbarView>(R.id.toolbar_view).rightButtonContainer
        assertEquals(View.VISIBLE, add.visibility)
        add.performClick()
        assertEquals(DeviceBindScanActivity::class.java.name, started())
    }

    @Test
    fun oneDeviceShowsItsDetailAndSeveralTheList() {
        logIn("13800000112")
        bind(NO_1)
        val main = deviceTab()
        val number = app.getString(R.string.device_number, NO_1)
        // With one device the tab shows its detail, recognised by the formatted device number.
        waitUntil { texts(main).contains(number) }
        bind(NO_2)
        // The second bind happens while the tab is open. The tab must switch to the list, showing
        // both names and no longer the single-detail number.
        waitUntil { texts(main).containsAll(listOf("旺财", "咪咪")) && !texts(main).contains(number) }
        click(main, "咪咪")
        val detail = main.next<DeviceDetailActivity>()
        waitUntil { texts(detail).contains(app.getString(R.string.device_number, NO_2)) }
    }

    @Test
    fun pullingTheListDownReloadsIt() {
        logIn("13800000113")
        bind(NO_1)
        bind(NO_2)
        val main = deviceTab()
        val list = tab(main).findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.adapter?.itemCount == 2 }
        // bound elsewhere: the server knows, the list not yet
        call("device/bind", json("deviceNo" to NO_3), TokenProvider.accessToken)
        // After a pause the list still has two rows, so the later count of three comes from the
        // pull and not from a refresh of its own.
        settle(500)
        assertEquals(2, list.adapter!!.itemCount)
        val refresh = tab(main).findViewById<View>(R.id.refresh_layout)
        val time = SystemClock.uptimeMillis()
        // A down at y 10, a move to 400 and an up make a 390-pixel pull at one timestamp, which
        // the wait below expects to reload the list.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).forEach { (action, y) ->
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
        }
        waitUntil { list.adapter!!.itemCount == 3 }
        // NO_3 is the arrears device, so its new row brings the charge text.
        assertTrue(texts(main).contains(app.getString(R.string.device_list_charge)))
    }

    @Test
    fun theDetailShowsTheServersStatusAndItsControlsReachTheDevice() {
        logIn("13800000114")
        bind(NO_1)
        val main = deviceTab()
        waitUntil { texts(main).contains("86%") }
        // The network icon's drawable must be a ColorDrawable in the online colour; another
        // drawable type fails the cast.
        assertEquals(app.getColor(R.color.statusOnLine), (tab(main).findViewById<ImageView>(R.id.network_iv).drawable as ColorDrawable).color)

        tab(main).findViewById<SwitchCompat>(R.id.light_switch).performClick()
        // The toggle is checked on the server: lightState of device 1001 must become 1.
        waitUntil { served(1001)["lightState"].asInt == 1 }

        click(main, app.getString(R.string.device_detail_emergency_mode))
        // Emergency mode asks first in a reminder dialog and is turned on only after its positive
        // button.
        assertTrue(texts(main).contains(app.getString(R.string.reminder_dialog_title)))
        click(main, app.getString(R.string.text_dialog_positive))
        waitUntil { toast() == app.getString(R.string.device_emergency_mode_opened_tips) }
        assertTrue(answer("device/emergencyMode/status", json("deviceId" to 1001), TokenProvider.accessToken).asLong > 0)
        // the countdown, mm:ss
        waitUntil { texts(main).any { it.matches(Regex("0\\d:\\d\\d")) } }
    }

    @Test
    fun anArrearsDeviceShowsOnlyTheChargeButton() {
        logIn("13800000115")
        bind(NO_3)
        val main = deviceTab()
        // isShown also needs every ancestor to be visible, so this waits for the arrears layout to
        // be really on screen.
        waitUntil { tab(main).findViewById<View>(R.id.arrears_container).isShown }
        assertFalse(tab(main).findViewById<View>(R.id.normal_container).isShown)
        click(main, app.getString(R.string.device_list_charge))
        assertEquals(DeviceChargePlanChooseActivity::class.java.name, started())
    }

    @Test
    fun wearerNameAndWeightEditsAreSaved() {
        logIn("13800000116")
        bind(NO_2)
        val main = deviceTab()
        waitUntil { texts(main).contains("咪咪") }
        tab(main).findViewById<View>(R.id.profile_icon_iv).performClick()
        val wearer = main.next<DeviceWearerActivity>()
        // Tapping the name opens an edit dialog in its own window, so the single EditText is
        // searched over all the activity's windows.
        click(wearer, "咪咪")
        windows(wearer).flatMap(::views).filterIsInstance<EditText>().single().setText("小白")
        click(wearer, app.getString(R.string.text_dialog_positive))
        click(wearer, "4.2kg")
        // The weight row opens a two-column picker; choosing 5 and 3 is expected to save as 5.3.
        pick("5", "3")
        click(wearer, app.getString(R.string.action_save))
        // Saving finishes the activity, and only then is the server record read.
        waitUntil { wearer.isFinishing }
        val saved = served(1002).getAsJsonObject("wearer")
        assertEquals("小白" to 5.3, saved["wearerName"].asString to saved["weight"].asDouble)
        // the tab shows the new name
        waitUntil { texts(main).contains("小白") }
    }
}
