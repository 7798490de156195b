/*
 * Checks that cookies saved through one PersistentCookieJar are read back by a second jar built on
 * the same context. Only the cookie with an expiry should come back, and its expiry should be
 * unchanged.
 */
package app.cache.cookie

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersistentCookieJarTest {
    private val url = "https://tracker.example/pettrackerserver/login".toHttpUrl()

    @Test
    fun persistentCookiesSurviveANewJarAndSessionCookiesDoNot() {
        val context = RuntimeEnvironment.getApplication()
        // Expires one hour (3,600,000 ms) after now, which makes it a persistent cookie.
        val kept = Cookie.Builder().name("token").value("abc").domain("tracker.example").path("/")
            .expiresAt(System.currentTimeMillis() + 3_600_000).secure().httpOnly().build()
        // No expiresAt is set, so this is a session cookie, and the new jar must leave it out.
        val session = Cookie.Builder().name("sid").value("s1").hostOnlyDomain("tracker.example").build()
        PersistentCookieJar(context).saveFromResponse(url, listOf(kept, session))

        val loaded = PersistentCookieJar(context).loadForRequest(url)
        assertEquals(listOf(kept), loaded)
        assertEquals(kept.expiresAt, loaded[0].expiresAt)
    }
}
