/*
 * On first use, installs a process-wide uncaught-exception hook that calls the optional listener
 * first and then the default handler that was in place before.
 */
package app.device.probe

object CrashHandler {
    interface Listener {
        fun uncaughtException(thread: Thread, e: Throwable)
    }

    /**
     * Declared above the init block, so it captures the previous handler before Forwarder replaces
     * it. Swapping the order would capture Forwarder itself and make it recurse.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    @JvmStatic
    var listener: Listener? = null

    init {
        Thread.setDefaultUncaughtExceptionHandler(Forwarder)
    }

    // 先通知 listener, 再交给原来的默认处理器
    private object Forwarder : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, e: Throwable) {
            listener?.uncaughtException(thread, e)
            defaultHandler?.uncaughtException(thread, e)
        }
    }
}
