/*
 * Checks the logging helpers after LogConfig.configure("Global", "App-"). A tagged warning is
 * expected under "App-Net", an untagged one under "App-Global", and debug output not at all.
 */
package app.log

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun printsWarningsUnderTheTagAndDropsDebug() {
        LogConfig.configure("Global", "App-")
        "Net".withTag().warn("code %d", 7)
        warn("untagged")
        debug("hidden")

        // Filtering on the prefix ignores log lines written by anything else. Only the two
        // warnings should remain, in the order they were written.
        val logs = ShadowLog.getLogs().filter { it.tag.startsWith("App-") }
        assertEquals(2, logs.size)
        assertEquals("App-Net", logs[0].tag)
        assertEquals(Log.WARN, logs[0].type)
        assertTrue(logs[0].msg, logs[0].msg.endsWith("code 7"))
        // The message must include the calling method and file name, so the logger is expected to
        // add the call site ahead of the text.
        assertTrue(logs[0].msg.contains("printsWarningsUnderTheTagAndDropsDebug(LoggerTest.kt"))
        assertEquals("App-Global", logs[1].tag)
    }
}
