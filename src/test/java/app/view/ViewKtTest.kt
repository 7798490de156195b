/*
 * Checks that setDebounceClickListener passes the first click and drops another click that comes
 * within 600 ms of looper time.
 */
package app.view

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewKtTest {
    @Test
    fun debounceClickDropsClicksWithin600Millis() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setDebounceClickListener { clicks++ }
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.performClick()
        assertEquals(1, clicks)
        // The third click comes 700 ms after the first, so it counts; it would not if the dropped
        // click at 500 ms had restarted the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        view.performClick()
        assertEquals(2, clicks)
    }
}
