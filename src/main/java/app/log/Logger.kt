package app.log

/**
 * 日志接口
 */
interface Logger {
    fun debug(message: String, vararg args: Any)

    fun debugRaw(message: String, vararg args: Any)

    fun warn(message: String, vararg args: Any)

    /**
     * throwable may be null. Otherwise its trace is appended to the message.
     */
    fun error(message: String, throwable: Throwable?, vararg args: Any)

    /**
     * Another name for [debug].
     */
    fun log(message: String, vararg args: Any) = debug(message, *args)

    /**
     * `Logger.debug(...)`, `Logger.withTag(tag)` and `Logger.tag(tag)` go to the top-level functions.
     */
    companion object {
        fun debug(message: String, vararg args: Any) = app.log.debug(message, *args)

        fun withTag(tag: String): Logger = app.log.withTag(tag)

        fun tag(tag: String): Logger = app.log.withTag(tag)
    }
}
