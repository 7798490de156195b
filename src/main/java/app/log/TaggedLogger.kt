/*
 * Formats log calls and hands each one to every registered printer. A call must pass the level
 * threshold; it is then formatted with its arguments and throwable, prefixed with the thread id
 * and calling site unless raw, and tagged. A tag set by setTag applies only to the next log call
 * on the same thread and is then cleared.
 */
package app.log

import android.util.Log
import app.log2.AndroidLogger
import java.util.Locale

object TaggedLogger : Logger {
    private val LINE_SEPARATOR = System.getProperty("line.separator")
    private val localTag = ThreadLocal<String?>()
    private val printers = arrayListOf<LogPrinter>()

    override fun debug(message: String, vararg args: Any) {
        log(false, Log.DEBUG, message, null, *args)
    }

    override fun debugRaw(message: String, vararg args: Any) {
        log(true, Log.DEBUG, message, null, *args)
    }

    override fun warn(message: String, vararg args: Any) {
        log(false, Log.WARN, message, null, *args)
    }

    override fun error(message: String, throwable: Throwable?, vararg args: Any) {
        log(false, Log.ERROR, message, throwable, *args)
    }

    fun setTag(tag: String) {
        localTag.set(tag)
    }

    private fun buildPrefix(): String {
        val stackTraceElement = getCallerElement()
        return if (stackTraceElement != null) {
            val threadId = Thread.currentThread().id
            String.format(
                "[%d] %s(%s:%d): ",
                threadId,
                stackTraceElement.methodName,
                stackTraceElement.fileName,
                stackTraceElement.lineNumber
            )
        } else {
            ""
        }
    }

    private fun getCallerMethodName(): String {
        return getCallerElement()?.methodName ?: ""
    }

    private fun buildTag(): String {
        val tag = localTag.get()
        if (tag != null) {
            localTag.remove()
        }
        // The tag falls back from the thread-local tag to LogConfig.globalTag and then to the
        // calling method's name. For example, with no tags set, a call from onCreate gives
        // globalTagPrefix + "onCreate".
        val finalTag = if (tag.isNullOrEmpty()) LogConfig.globalTag else tag
        val safeTag = if (finalTag.isEmpty()) getCallerMethodName() else finalTag
        return LogConfig.globalTagPrefix + safeTag
    }

    /**
     * 返回日志类之后的第一个调用者栈帧
     */
    private fun getCallerElement(): StackTraceElement? {
        // Walks the stack from the top. set becomes true on a logging frame (LoggerKt or
        // TaggedLogger), and the first non-logging frame after one is returned. For
        // getCallerElement, log, TaggedLogger.debug, LoggerKt.debug, MainActivity.onCreate, the
        // result is the onCreate frame.
        val stackTrace = Thread.currentThread().stackTrace
        var set = false
        val iterator = stackTrace.iterator()
        while (iterator.hasNext()) {
            val stackTraceElement = iterator.next()
            val contains =
                stackTraceElement.className == "app.log.LoggerKt" || stackTraceElement.className == TaggedLogger::class.java.name
            if (set && !contains) {
                return stackTraceElement
            }
            set = contains

        }
        return null
    }

    private fun log(
        raw: Boolean,
        level: Int,
        message: String,
        throwable: Throwable?,
        vararg args: Any
    ) {
        // With the WARN threshold, DEBUG (3) is below WARN (5) and dropped, while WARN and ERROR
        // pass.
        if (LogConfig.isLoggable(level)) {
            var newMessage = message
            if (args.isNotEmpty()) {
                newMessage = String.format(Locale.getDefault(), message, *args)
            }
            if (throwable != null) {
                if (Log.getStackTraceString(throwable).isEmpty()) {
                    newMessage += throwable.toString()
                } else {
                    newMessage += LINE_SEPARATOR + Log.getStackTraceString(throwable)
                }
            }
            if (!raw) {
                newMessage = "${buildPrefix()}$newMessage"
            }
            val tag = buildTag()
            printers.forEach {
                it.println(level, tag, newMessage)
            }
        } else {
            // Clears the unused thread-local tag so it does not attach to a later call that is
            // logged.
            localTag.remove()
        }
    }
    init {
        printers.add(AndroidLogger())
    }
}
