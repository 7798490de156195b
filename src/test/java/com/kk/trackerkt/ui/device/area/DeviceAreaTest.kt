/*
 * Tests a bound device's safe areas from the screen: the list's on/off switches under a maximum
 * count, creating and editing an area on the map, address search, and copying and deleting an
 * area. Areas are created and read back through DeviceAreaViewModel, not through the UI, so each
 * check compares the screen's effect with what the server returns for device 1001 or 1002.
 * areaList reaches the list as a user would, through the device tab's detail. The map and location
 * helpers come from DeviceBindTest. Teardown unbinds both seeded ids after every test.
 */
package com.kk.trackerkt.ui.device.area

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.device.bind.DeviceBindTest.Companion.longPressMap
import com.kk.trackerkt.ui.device.bind.DeviceBindTest.Companion.standNearTheForbiddenCity
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import com.google.gson.JsonObject
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.ui.device.DeviceFragment
import com.kk.trackerkt.ui.device.detail.DeviceDetailFragment
import org.robolectric.Shadows.shadowOf

class DeviceAreaTest : AppTest() {

    /**
     * A getter, so viewModel is asked again on every access.
     */
    private val areaViewModel get() = viewModel(DeviceAreaViewModel::class.java)

    /**
     * Blocks on the query. data's second part is the area list, and !! fails the test if it is
     * null.
     */
    private fun areas(deviceId: Long) = areaViewModel.queryDeviceAreaMaxCountAndAreaList(deviceId).await().data.second!!

    /**
     * Fixed centre and address, radius 100, enabled as the flag says; the test fails at once if
     * the server refuses the area.
     */
    private fun add(deviceId: Long, name: String, enabled: Boolean) = assertTrue(areaViewModel.createDeviceArea(deviceId,
            DeviceAreaEntity(name = name, address = "北京市东城区景山前街4号", latitude = 39.9163, longitude = 116.3971,
                    radius = 100, enable = if (enabled) 1 else 0)).await().isSuccess)

    /** The area list of the shown device, opened from its detail on the device tab after the launcher. */
    private fun areaList(): DeviceAreaListActivity {
        val main = launch<SplashActivity>().next<TrackerActivity>()
        // Selects page 0, where the device tab sits, instead of clicking its label.
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        // A lambda, so each poll looks the fragments up again. The detail fragment is a child of
        // DeviceFragment and may not exist until devices load, hence firstOrNull and the safe
        // calls.
        val area = { main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single().childFragmentManager
                .fragments.filterIsInstance<DeviceDetailFragment>().firstOrNull()?.view?.findViewById<View>(R.id.area_tv) }
        waitUntil { area()?.isShown == true }
        area()!!.performClick()
        // Returns only once rows are laid out, so callers can index rows directly.
        return main.next<DeviceAreaListActivity>().also { list -> waitUntil { rows(list).isNotEmpty() } }
    }

    /** The seeded devices are shared by the class's tests: each test's owner lets them go. */
    @After
    fun unbind() = listOf(1001, 1002).forEach { id ->
        runCatching { call("device/unbind", JsonObject().apply { addProperty("deviceId", id) }, TokenProvider.instance.accessToken) } }

    /**
     * Only the children that are attached now, not every adapter item, which is why row() scrolls
     * to an index first.
     */
    private fun rows(list: Activity) = list.findViewById<RecyclerView>(R.id.recycler_view).let { r -> (0 until r.childCount).map(r::getChildAt) }

    private fun row(list: Activity, index: Int): View {
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Scrolling creates the holder for index. Without it findViewHolderForAdapterPosition can
        // return null and the !! fails.
        recycler.scrollToPosition(index)
        settle(200)
        return recycler.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Sends a real down and up at the container's centre instead of performClick on the switch, so
     * the row's own touch handling decides whether the switch may change. It returns the switch so
     * its state can be read after.
     */
    private fun touchSwitch(row: View): SwitchCompat {
        val container = row.findViewById<View>(R.id.switch_container)
        val (x, y) = container.width / 2f to container.height / 2f
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        container.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(500)
        return row.findViewById(R.id.switch_view)
    }

    private fun save(edit: DeviceAreaEditActivity) {
        click(edit, edit.getString(R.string.device_area_edit_save))
        // The edit screen finishes after saving, so the test waits for that before reading areas
        // back.
        waitUntil { edit.isFinishing }
    }

    @Test
    fun theListSwitchesAreasWithinTheMaximumCounts() {
        logIn("13800000201")
        bind("862810040000017")
        (1..10).forEach { add(1001, "区域$it", it <= 3) }
        val list = areaList()
        assertTrue(texts(list).contains(app.getString(R.string.device_area_list_title_max_valid_3_editable)))
        // ten areas: the most there may be, so no "+"
        assertFalse(list.findViewById<ToolbarView>(R.id.base_toolbar_view).rightButtonContainer.isShown)
        assertEquals(10, list.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // three on: a fourth is refused on the screen
        assertFalse(touchSwitch(row(list, 3)).isChecked)
        assertTrue(touchSwitch(row(list, 0)).isChecked.not())
        // Turning row 0 off frees a slot, so row 3 can now turn on.
        assertTrue(touchSwitch(row(list, 3)).isChecked)
        // The server ends with areas 2, 3 and 4 enabled: 1 went off and 4 came on.
        assertEquals((2..4).map { "区域$it" }, areas(1001).filter { it.isEnabled }.map { it.name })
    }

    @Test
    fun anAreaCreatedThenEditedOnTheMapKeepsCentreRadiusAndAddress() {
        logIn("13800000202")
        bind("862810040000017")
        // An existing area gives the list a row, which areaList waits for.
        add(1001, "旧", false)
        standNearTheForbiddenCity()
        val list = areaList()
        list.findViewById<ToolbarView>(R.id.base_toolbar_view).rightButtonContainer.performClick()
        val create = list.next<DeviceAreaEditActivity>()
        create.findViewById<EditText>(R.id.name_et).setText("公园")
        // The long press sets the centre, and the app fills the address from it, so the test waits
        // for the street to appear.
        longPressMap(create)
        waitUntil { create.findViewById<TextView>(R.id.address_tv).text.contains("景山前街") }
        save(create)
        val created = areas(1001).single { it.name == "公园" }
        // A new area saves with radius 50, not the 100 that add uses.
        assertEquals(50, created.radius)
        // Once both rows are laid out, row 1 is taken to be the new area.
        waitUntil { rows(list).size == 2 }
        rows(list)[1].performClick()
        val edit = list.next<DeviceAreaEditActivity>()
        assertEquals(created.address, edit.findViewById<TextView>(R.id.address_tv).text.toString())
        assertEquals(app.getString(R.string.area_radius, 50), edit.findViewById<TextView>(R.id.radius_tv).text)
        edit.findViewById<EditText>(R.id.name_et).setText("公园2")
        save(edit)
        // Renaming changes only the name: every other field, centre, radius and address included,
        // equals the created area.
        assertEquals(created.copy(name = "公园2"), areas(1001).single { it.safeAreaId == created.safeAreaId })
    }

    @Test
    fun addressSearchFindsAPlaceAndSetsTheCentre() {
        logIn("13800000203")
        bind("862810040000017")
        add(1001, "家", true)
        val list = areaList()
        rows(list)[0].performClick()
        val edit = list.next<DeviceAreaEditActivity>()
        click(edit, app.getString(R.string.device_area_search_hint))
        val search = edit.next<DeviceAreaAddressSearchActivity>()
        search.findViewById<EditText>(R.id.search_view).setText("东方明珠")
        waitUntil { rows(search).isNotEmpty() }
        rows(search)[0].performClick()
        waitUntil { search.isFinishing }
        // Robolectric does not pass a finished activity's result back by itself, so the search's
        // result code and data are delivered to the edit screen by hand.
        shadowOf(edit).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertTrue(edit.findViewById<TextView>(R.id.address_tv).text.contains("世纪大道"))
        save(edit)
        val area = areas(1001).single()
        // The centre must be within 0.005 degrees of the searched place.
        assertEquals(31.2397, area.latitude, 0.005)
        assertEquals(121.4997, area.longitude, 0.005)
    }

    @Test
    fun copyingAnAreaListsItOnTheOtherDeviceAndDeletingAsksFirst() {
        logIn("13800000204")
        bind("862810040000017")
        add(1001, "学校", true)
        val list = areaList()
        // The second device is bound after the list opens; it serves only as the copy target.
        bind("862810040000025")
        rows(list)[0].performClick()
        val edit = list.next<DeviceAreaEditActivity>()
        click(edit, app.getString(R.string.device_area_edit_copy))
        val copy = edit.next<DeviceAreaCopyActivity>()
        waitUntil { rows(copy).isNotEmpty() }
        // Picks the first listed device, which the check below expects to be 1002.
        rows(copy)[0].performClick()
        click(copy, app.getString(R.string.done))
        waitUntil { copy.isFinishing }
        assertEquals(listOf("学校"), areas(1002).map { it.name })

        click(edit, app.getString(R.string.device_area_edit_delete))
        // Delete first shows a confirmation dialog with a warning, and the area goes only after
        // the test confirms.
        assertTrue(dialog(edit)!!.contains("确定要删除吗？删除后无法恢复。"))
        click(edit, "确定")
        waitUntil { areas(1001).isEmpty() }
    }
}
