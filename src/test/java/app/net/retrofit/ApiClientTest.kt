/*
 * Runs ApiClient against a local MockWebServer that is started before each test and shut down
 * after it. The tests cover added interceptors, plain-text bodies reaching String methods, and
 * answers from the disk cache while offline. Each test queues its response, builds a client on the
 * server's "/api/" base URL, calls a PingApi method and checks the result or the recorded request.
 */
package app.net.retrofit

import android.content.Context
import android.net.ConnectivityManager
import app.device.probe.AppContextHolder
import io.reactivex.Single
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    data class Pong(val name: String)

    interface PingApi {
        @GET("ping")
        fun ping(): Single<Pong>

        @GET("text")
        fun text(): Single<String>
    }

    private val server = MockWebServer()

    @Before
    fun setUp() {
        // The app context is set up before any client is built from the factory.
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The base URL ends in "/", so Retrofit resolves the relative path "ping" to "/api/ping".
     */
    private fun builder() = ApiClient.factory.create().config.setBaseUrl(server.url("/api/").toString())

    @Test
    fun servicesReachTheServerThroughTheAddedInterceptors() {
        server.enqueue(MockResponse().setBody("""{"name":"pong"}"""))
        val client = builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("X-Token", "t1").build()) }
            .build()

        assertEquals(Pong("pong"), client.createService(PingApi::class.java).ping().blockingGet())
        val request = server.takeRequest()
        assertEquals("/api/ping", request.path)
        assertEquals("t1", request.getHeader("X-Token"))
    }

    @Test
    fun aPlainTextAnswerReachesAStringMethodAsItIs() {
        server.enqueue(MockResponse().setBody("plain text"))
        // The body is not JSON, so the String method must get the raw text rather than a parse
        // error.
        assertEquals("plain text", builder().build().createService(PingApi::class.java).text().blockingGet())
    }

    @Test
    fun offlineCacheInterceptorAnswersFromTheCacheWhenOffline() {
        server.enqueue(MockResponse().setBody("""{"name":"cached"}"""))
        val api = builder().setDiskCacheEnabled(true).build().createService(PingApi::class.java)
        assertEquals(Pong("cached"), api.ping().blockingGet())

        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, connectivity reports offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(Pong("cached"), api.ping().blockingGet())
        // Only the first call reached the server; the second was answered from the disk cache.
        assertEquals(1, server.requestCount)
    }
}
