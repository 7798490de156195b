/*
 * Wraps an OkHttp ResponseBody so each read from its source reports the running byte count and the
 * total length to a ProgressListener. Length and type are taken from the wrapped body.
 */
package app.imageloader.progress

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source
import java.io.IOException

class ProgressResponseBody(
    private val responseBody: ResponseBody,
    private val url: String,
    private val progressListener: ProgressListener
) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        // Built once so every caller shares one buffered source and one byte counter; rebuilding
        // would reset the count.
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {

            private var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // -1 marks end of stream. That call adds nothing and reports done with the final
                // total.
                val done = bytesRead == -1L
                totalBytesRead += if (bytesRead == -1L) 0 else bytesRead
                // A 1000-byte body read as 600 and then 400 reports 600, then 1000, then 1000 with
                // done set.
                progressListener.onProgress(url, totalBytesRead, this@ProgressResponseBody.contentLength(), done)
                return bytesRead
            }
        }
    }

}
