package com.kk.trackerkt.ui.device

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import com.kk.trackerkt.R
import com.kk.trackerkt.data.util.TokenProvider
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.device.consume.DeviceConsumeActivity
import com.kk.trackerkt.ui.device.distance.DeviceDistanceActivity
import com.kk.trackerkt.ui.device.duration.DeviceDurationActivity
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.ui.device.step.DeviceStepActivity
import com.kk.trackerkt.ui.device.traffic.DeviceTrafficActivity
import com.kk.trackerkt.ui.device.traffic.view.DeviceTrafficAvatarArrayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The four statistics charts of device 017 (seeded: the 10 days up to today) from its detail, and SIM traffic from the "me" tab. */
class StatisticsTest : DeviceTest() {

    /** The date [daysAgo] days before today, as the charts label their bars. */
    private fun day(daysAgo: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }.time)

    private fun bars(page: Fragment) = page.view?.findViewById<BarChart>(R.id.bar_chart)?.data?.dataSets?.get(0)?.values.orEmpty()

    private fun text(page: Fragment, id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Opens the chart behind [clickable] on the detail: its week shows 7 seeded days, a selected bar
     * shows [yesterday] (the value seeded a day ago) and its date, the date picker moves the week
     * back, and the month shows the seeded days of its 30 days ([calendarMonth]: of this month).
     */
    private inline fun <reified A : FragmentActivity> chart(phone: String, clickable: Int, valueId: Int, yesterday: String, calendarMonth: Boolean = false) {
        logIn(phone)
        bind(NO_1)
        val main = deviceTab()
        waitUntil { texts(main).contains("86%") }
        tab(main).findViewById<android.view.View>(clickable).performClick()
        val screen = main.next<A>()
        val (week, month) = screen.supportFragmentManager.fragments.filter { it.arguments?.containsKey("KEY_DEVICE_NO") == true }
        waitUntil { bars(week).size == 7 }
        assertTrue(bars(week).all { it.y > 0 })

        val bar = bars(week).first { it.data == day(1) }
        week.requireView().findViewById<BarChart>(R.id.bar_chart).highlightValue(bar.x, 0)
        assertEquals(yesterday, text(week, valueId).filter { it.isLetterOrDigit() || it == '.' })
        assertEquals(day(1).replace('-', '/'), text(week, R.id.date_tv))

        week.requireView().findViewById<android.view.View>(R.id.date_tv).performClick()
        settle(100)
        val picked = Calendar.getInstance().apply { add(Calendar.DATE, -8) }
        pick("${picked.get(Calendar.YEAR)}", "${picked.get(Calendar.MONTH) + 1}", "${picked.get(Calendar.DATE)}")
        waitUntil { bars(week).any { it.data == day(8) } && bars(week).none { it.data == day(0) } }
        assertEquals(day(8).replace('-', '/'), text(week, R.id.date_tv))

        screen.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val today = Calendar.getInstance()
        waitUntil { bars(month).size == if (calendarMonth) today.getActualMaximum(Calendar.DATE) else 30 }
        assertEquals(if (calendarMonth) minOf(10, today.get(Calendar.DATE)) else 10, bars(month).count { it.y > 0 })
    }

    @Test
    fun caloriesShowAWeekAndAMonth() = chart<DeviceConsumeActivity>("13800000121", R.id.sport_consume_clickable_view, R.id.value_tv, "286Kcal")

    @Test
    fun durationShowsAWeekAndAMonth() = chart<DeviceDurationActivity>("13800000122", R.id.sport_duration_clickable_view, R.id.value_tv, "1h5min")

    @Test
    fun distanceShowsAWeekAndAMonth() = chart<DeviceDistanceActivity>("13800000123", R.id.sport_distance_clickable_view, R.id.value_tv, "3.22Km")

    @Test
    fun stepsShowAWeekAndTheMonth() = chart<DeviceStepActivity>("13800000124", R.id.sport_step_clickable_view, R.id.step_tv, "7158", calendarMonth = true)

    @Test
    fun trafficShowsMonthAndYearForTheChosenDeviceAndSwitchesDevices() {
        logIn("13800000125")
        bind(NO_1)
        bind(NO_2)
        val main = launch<SplashActivity>().next<TrackerActivity>()
        click(main, app.getString(R.string.tab_name_me))
        waitUntil { texts(main).contains(app.getString(R.string.mine_traffic_statistics)) }
        click(main, app.getString(R.string.mine_traffic_statistics))
        val traffic = main.next<DeviceTrafficActivity>()
        val (month, year) = traffic.supportFragmentManager.fragments.filter { it.arguments?.containsKey("KEY_PAGE_TYPE") == true }
        val now = System.currentTimeMillis()
        /** The SIM traffic the server holds for [deviceNo] in this month (type 1) or year (type 2), as the screens write it. */
        fun used(deviceNo: String, type: Int) = DisplayFormatter.formatSize(answer("device/gettrafficinfo", json("deviceNo" to deviceNo,
                "type" to type, "selectDate" to now, "offset" to TimeZone.getDefault().rawOffset / 60_000), TokenProvider.accessToken)
                .asJsonArray.sumOf { it.asJsonObject["operatorTraffic"].asLong })

        listOf(NO_1 to "旺财", NO_2 to "咪咪").forEachIndexed { i, (deviceNo, name) ->
            // the other device's avatar in the toolbar
            if (i > 0) views(traffic.window.decorView).single { it is DeviceTrafficAvatarArrayView }.performClick()
            traffic.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
            // the month's total comes both to the page and, by the activity's own query, to the header
            waitUntil { traffic.findViewById<TextView>(R.id.name_tv).text == name && text(month, R.id.total_tv).endsWith(used(deviceNo, 1)) &&
                    traffic.findViewById<TextView>(R.id.month_tv).text.toString() == used(deviceNo, 1) }
            traffic.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
            waitUntil { text(year, R.id.total_tv).endsWith(used(deviceNo, 2)) }
        }
    }
}
