package app.cache.interceptor

import app.imageloader.progress.ProgressListener
import app.imageloader.progress.ProgressResponseBody

import g.g0
import g.z

import java.io.IOException

class ProgressInterceptor(private val progressListener: ProgressListener) : z {
    // Wraps the response body so that download progress is reported.
    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        val request = chain.request()
        val originalResponse = chain.a(request)
        // Only the body is swapped; status and headers pass through. The !! throws
        // NullPointerException when the response has no body.
        return originalResponse.B()
            .b(
                ProgressResponseBody(
                    originalResponse.a()!!, request.k().toString(),
                    progressListener
                )
            )
            .c()
    }
}
