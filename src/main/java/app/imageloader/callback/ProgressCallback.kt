/*
 * Receives progress events that ImageLoader reposts on the main thread, one post per callback.
 */
package app.imageloader.callback

interface ProgressCallback {
    fun onProgress(url: String, bytesRead: Long, contentLength: Long, done: Boolean)
}
