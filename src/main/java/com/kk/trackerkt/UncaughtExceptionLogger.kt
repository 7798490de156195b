/*
 * Handles an uncaught exception: it logs the error, records its stack trace, ends app-use timing
 * and saves the statistics to disk.
 */
package com.kk.trackerkt

import app.device.probe.CrashHandler
import app.log.withTag
import com.kk.trackerkt.data.stat.StatReporter

class UncaughtExceptionLogger : CrashHandler.Listener {
    override fun uncaughtException(t: Thread, e: Throwable) {
        TrackerApplication.TAG.withTag().error("uncaughtException: ", e)

        StatReporter.recordErrorStackTrace(null, e)
        StatReporter.endAppUse()
        StatReporter.saveToDisk()
    }
}
