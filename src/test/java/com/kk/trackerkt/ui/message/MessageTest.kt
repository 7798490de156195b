/*
 * Checks the path from a pushed notice to the message list. A device with a few days of service
 * left is bound, and the process is reported as cached so the app is in the background. The test
 * then waits for a notification and replays its tap into TrackerActivity, which must open
 * MessageActivity. That first opening shows the title in the unread colour. A second
 * MessageActivity shows it in the read colour, and tapping its row opens
 * DeviceChargePlanChooseActivity.
 */
package com.kk.trackerkt.ui.message

import android.app.ActivityManager
import android.app.NotificationManager
import android.os.Process
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MessageTest : AppTest() {

    /** The title colours of the listed messages. */
    private fun MessageActivity.titleColors() = findViewById<RecyclerView>(R.id.recycler_view).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title_tv).currentTextColor }
    }

    @Test
    fun aNoticeOpensTheMessagesWhichAreMarkedReadAndOpenThePlans() {
        logIn("13800001441")
        bind("862810040000025") // 5 days of service left: a "service about to expire" notice
        // The shadow ActivityManager reports one process, this pid, at IMPORTANCE_CACHED.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo()
                .apply { pid = Process.myPid(); importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED })) // in the background
        permitNetwork()
        val manager = app.getSystemService(NotificationManager::class.java)
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        // contentIntent is a PendingIntent; its shadow's savedIntent is the Intent it wraps, and
        // launching that stands in for tapping the notification.
        val tap = shadowOf(shadowOf(manager).allNotifications.last().contentIntent).savedIntent
        val messages = launch<TrackerActivity>(tap).next<MessageActivity>()
        waitUntil { texts(messages).contains("服务即将到期") }
        val unread = app.getColor(R.color.message_title_unread)
        // Exactly one row is expected, coloured as unread when the list is first shown.
        assertEquals(listOf(unread), messages.titleColors())
        val again = launch<MessageActivity>()
        // The new activity fills its list asynchronously, so the check waits for at least one
        // laid-out row.
        waitUntil { again.titleColors().isNotEmpty() }
        assertEquals(listOf(app.getColor(R.color.message_title_read)), again.titleColors())
        again.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        again.next<DeviceChargePlanChooseActivity>()
    }
}
