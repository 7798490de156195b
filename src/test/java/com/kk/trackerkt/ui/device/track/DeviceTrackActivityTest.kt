/*
 * Tests the device track screen against seeded points whose times are rewritten relative to now.
 * Today shows no track, while the next tabs show three earlier points each, and tapping a marker
 * opens the card for its point. The date picker is driven through its field and read back from the
 * selected tab's label. The test shows that any choice older than 29 days back is clamped to that
 * day.
 */
package com.kk.trackerkt.ui.device.track

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.geo.coords.CoordTransform
import com.amap.api.maps.model.LatLng
import com.bigkoo.pickerview.view.TimePickerView
import com.google.android.material.tabs.TabLayout
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DeviceTrackActivityTest : AppTest() {

    /** [days] before today at [hour] o'clock, or at this time of day. */
    private fun daysAgo(days: Int, hour: Int? = null) = Calendar.getInstance().apply {
        // When an hour is given, the time is set to that exact hour with zero minutes, seconds and
        // milliseconds; otherwise the current time of day is kept before the day shift.
        hour?.let { set(Calendar.HOUR_OF_DAY, it); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        add(Calendar.DATE, -days)
    }

    @Test
    fun trackShowsADaysPointsAndSwitchesDayByTabAndPickerNoEarlierThan30Days() {
        // Sets Robolectric's SystemClock to the real wall clock, so the app's notion of now
        // matches the Calendar values computed here.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // 咪咪 (1002), activated 40 days ago, has points at 16:00, 18:00 and 20:00 on each day before today.
        val points = field(seeded(1002), "points") as List<*>
        // Counting from the newest point, index i gets day i/3+1 and hour 20-2*(i%3). So i=0,1,2
        // become yesterday at 20:00, 18:00 and 16:00, and i=3 starts the day before at 20:00. The
        // last three points in list order are therefore yesterday's, oldest first.
        points.reversed().forEachIndexed { i, p -> field(p!!, "time", daysAgo(i / 3 + 1, 20 - 2 * (i % 3)).timeInMillis) }
        // Activation 40 days back lies outside the 30-day window, so the clamp checked at the end
        // cannot come from the activation date.
        field(seeded(1002), "activeTime", daysAgo(40).timeInMillis)
        logIn("13800001202")
        bind("862810040000025")
        val main = launch<SplashActivity>().next<TrackerActivity>()
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        waitUntil { main.findViewById<View>(R.id.track_tv)?.isShown == true }
        main.findViewById<View>(R.id.track_tv).performClick()
        val track = main.next<DeviceTrackActivity>()
        val markers = { mapOf(track).map.mapScreenMarkers }
        val tabs = track.findViewById<TabLayout>(R.id.tab_layout)
        waitUntil { texts(track).contains("当天没有轨迹") }
        assertTrue(markers().isEmpty())

        tabs.getTabAt(1)!!.select()
        // Besides the marker count, the wait requires that no text begins with the in-progress
        // prefix, so the markers are final before they are compared.
        waitUntil { markers().size == 3 && texts(track).none { it.startsWith("正在") } }
        // The server's WGS-84 points are converted to GCJ-02 and compared in order against the
        // marker positions.
        assertEquals(points.takeLast(3).map { CoordTransform.wgs84ToGcj02(field(it!!, "lat") as Double, field(it, "lng") as Double).toList() },
                markers().map { listOf(it.position.latitude, it.position.longitude) })
        assertTrue(texts(track).containsAll(listOf("16:00", "18:00", "20:00")))
        tabs.getTabAt(2)!!.select()
        waitUntil { texts(track).any { it.startsWith("上海博物馆") } }
        assertEquals(3, markers().size)
        // Marker 3 stands for the list's third point: its card shows that point's time.
        tap(mapOf(track), markers()[2])
        // Once the card opens, the point's time appears twice: once in the list and once on the
        // card.
        waitUntil { texts(track).count { it == "20:00" } == 2 }

        // The picker offers no day before 30 days back (today counts), however long ago the device was activated.
        val picked = { days: Int ->
            track.findViewById<View>(R.id.core_ui_right_button_container).performClick()
            (field(track, "datePicker") as TimePickerView).setDate(daysAgo(days))
            click(track, "确定")
            settle(700)
            (tabs.getTabAt(tabs.selectedTabPosition)!!.customView as TextView).text.toString()
        }
        // Formats a day as MM/dd in the default locale, the form the tab label is compared
        // against.
        val day = { days: Int -> SimpleDateFormat("MM/dd", Locale.getDefault()).format(daysAgo(days).time) }
        // Picking 40 days back lands on 29 days back, because today counts as one of the 30
        // offered days.
        assertEquals(day(29), picked(40))
        waitUntil { texts(track).contains("当天没有轨迹") }
        assertEquals(day(3), picked(3))
        waitUntil { markers().size == 3 }
    }
}
