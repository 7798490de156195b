/*
 * Caches cookies in memory as CookieIdentity entries loaded once from SpCookieStore. putCookies
 * updates memory and writes persistent cookies through to storage. getMatchingCookies drops
 * expired entries from both memory and storage while it collects the cookies that match the URL.
 */
package app.cache.cookie

import android.content.Context

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Keeps every cookie in memory, keyed by CookieIdentity; only persistent cookies are
 * written to SpCookieStore.
 */
class CookieCache(context: Context) {
    private val store: SpCookieStore = SpCookieStore(context)
    private val cookies: MutableSet<CookieIdentity>

    init {
        val all: MutableList<Cookie> = store.loadAll()
        cookies = HashSet<CookieIdentity>()
        for (cookie in all) {
            cookies.add(CookieIdentity(cookie))
        }
    }

    fun getMatchingCookies(url: HttpUrl): List<Cookie> {
        val expiredCookies: MutableList<Cookie> = ArrayList<Cookie>()
        val matchingCookies: MutableList<Cookie> = ArrayList<Cookie>()

        val it = cookies.iterator()
        while (it.hasNext()) {
            val cookie = it.next().cookie

            if (isExpired(cookie)) {
                expiredCookies.add(cookie)
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // set is being walked.
                it.remove()
            } else if (cookie.matches(url)) {
                matchingCookies.add(cookie)
            }
        }

        // An expired session cookie was never stored, so removing its key does nothing.
        store.removeCookies(expiredCookies)
        return matchingCookies
    }

    fun putCookies(cookies: List<Cookie>) {
        val persistentCookies: MutableList<Cookie> = ArrayList<Cookie>()
        for (cookie in cookies) {
            val id = CookieIdentity(cookie)

            // HashSet.add keeps an existing equal element, so without this remove the old value
            // and expiry would stay in the set.
            this.cookies.remove(id)
            this.cookies.add(id)

            if (cookie.persistent) {
                persistentCookies.add(cookie)
            }
        }

        store.storeCookies(persistentCookies)
    }

    private fun isExpired(cookie: Cookie): Boolean {
        return cookie.expiresAt < System.currentTimeMillis()
    }
}
