/*
 * Swaps the response body for a ProgressResponseBody that reports download progress to the
 * listener. The request URL is passed along with it.
 */
package app.cache.interceptor

import app.imageloader.progress.ProgressListener
import app.imageloader.progress.ProgressResponseBody

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

class ProgressInterceptor(private val progressListener: ProgressListener) : Interceptor {
    // Wraps the response body so that download progress is reported.
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        // Only the body is replaced, and the status and headers are kept. The !! throws if the
        // response has no body.
        return originalResponse.newBuilder()
            .body(
                ProgressResponseBody(
                    originalResponse.body!!, request.url.toString(),
                    progressListener
                )
            )
            .build()
    }
}
