/*
 * Checks DateUtils2's duration text for hour-and-minute values and its fallback to seconds.
 */
package app.device.probe

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateUtils2Test {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun formatsHoursAndMinutesAndFallsBackToSeconds() {
        // 5,400,000 ms is 90 minutes, so an hours part and a minutes part are expected. 3,600,000
        // ms is exactly one hour, so the next case has no minutes part.
        assertEquals("1小时30分钟", DateUtils2.formatDuration(context, 5_400_000))
        assertEquals("1小时", DateUtils2.formatDuration(context, 3_600_000))
        assertEquals("45秒", DateUtils2.formatDurationOrSeconds(context, 45_000))
    }
}
