package app.cache.cookie

import android.content.Context

import g.n
import g.p
import g.y

/**
 * Both overrides lock this jar, so the cache's plain HashSet is reached by one thread at a time.
 */
class PersistentCookieJar(context: Context) : p {
    private val cache = CookieCache(context)

    // Saves the cookies received with a response.
    @Synchronized
    override fun a(url: y, cookies: List<n>) {
        cache.putCookies(cookies)
    }

    // Returns the stored cookies that match the request URL.
    @Synchronized
    override fun b(url: y): List<n> {
        return cache.getMatchingCookies(url)
    }
}
