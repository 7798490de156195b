@file:JvmName("LoggerKt")

package app.log

fun debug(message: String, vararg args: Any) =
    TaggedLogger.debug(message, *args)

/**
 * The tag applies only to the calling thread's next log call.
 */
fun withTag(tag: String): Logger {
    TaggedLogger.setTag(tag)
    return TaggedLogger
}

/**
 * The receiver form of [withTag]: `TAG.withTag()`.
 */
@JvmName("withReceiverTag")
fun String.withTag(): Logger = withTag(this)

/**
 * Another name for [withTag].
 */
fun ilog(tag: String): Logger = withTag(tag)

fun warn(message: String, vararg args: Any) = TaggedLogger.warn(message, *args)
