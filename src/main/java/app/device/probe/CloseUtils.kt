package app.device.probe

import java.io.Closeable
import java.io.IOException

/**
 * Closes streams, readers and channels in `finally` blocks without letting a failed close escape.
 */
object CloseUtils {

    @JvmStatic
    fun close(closeable: Closeable?) = closeIO(closeable)

    /**
     * Closes each non-null argument; a failure is printed and the rest are still closed.
     */
    @JvmStatic
    fun closeIO(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Closes each non-null argument and ignores any failure.
     */
    @JvmStatic
    fun closeQuietly(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            try {
                closeable?.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
