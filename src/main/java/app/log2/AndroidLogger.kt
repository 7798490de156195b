package app.log2

import android.util.Log
import app.log.LogPrinter

/**
 * LogPrinter 的 Android 实现
 * 内部委托给 Android 的 Log 类
 */
internal class AndroidLogger : LogPrinter {
    override fun println(priority: Int, tag: String, message: String) {
        // Priority must be one of the Log level constants; it is passed through unchanged.
        Log.println(priority, tag, message)
    }
}
