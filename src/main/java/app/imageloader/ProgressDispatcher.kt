/*
 * Carries one progress event's values so they can be posted to the main handler and passed to a
 * single ProgressCallback when run.
 */
package app.imageloader

import app.imageloader.callback.ProgressCallback

internal class ProgressDispatcher(private val callback: ProgressCallback, private val url: String, private val bytesRead: Long, private val contentLength: Long, private val done: Boolean) : Runnable {

    override fun run() {
        callback.onProgress(url, bytesRead, contentLength, done)
    }
}
