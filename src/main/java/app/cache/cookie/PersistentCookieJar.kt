package app.cache.cookie

import android.content.Context

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Both overrides lock this jar, so the cache's plain HashSet is reached by one thread at a time.
 */
class PersistentCookieJar(context: Context) : CookieJar {
    private val cache = CookieCache(context)

    // Saves the cookies received with a response.
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.putCookies(cookies)
    }

    // Returns the stored cookies that match the request URL.
    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cache.getMatchingCookies(url)
    }
}
