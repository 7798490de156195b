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
}
