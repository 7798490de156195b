package app.cache.cookie

import android.content.Context

import g.n
import g.y

/**
 * Keeps every cookie in memory, keyed by CookieIdentity; only cookies whose k() is true are
 * written to SpCookieStore.
 */
class CookieCache(context: Context) {
    private val store: SpCookieStore = SpCookieStore(context)
    private val cookies: MutableSet<CookieIdentity>

    init {
        val all: MutableList<n> = store.loadAll()
        cookies = HashSet<CookieIdentity>()
        for (cookie in all) {
            cookies.add(CookieIdentity(cookie))
        }
    }

    fun getMatchingCookies(url: y): List<n> {
        val expiredCookies: MutableList<n> = ArrayList<n>()
        val matchingCookies: MutableList<n> = ArrayList<n>()

        val it = cookies.iterator()
        while (it.hasNext()) {
            val cookie = it.next().cookie

            if (isExpired(cookie)) {
                expiredCookies.add(cookie)
                // Removal goes through the iterator, because removing from the set directly while
                // iterating throws ConcurrentModificationException.
                it.remove()
            } else if (cookie.h(url)) {
                matchingCookies.add(cookie)
            }
        }

        // Expired cookies are also deleted from preferences, so loadAll does not bring them back.
        store.removeCookies(expiredCookies)
        return matchingCookies
    }

    fun putCookies(cookies: List<n>) {
        val persistentCookies: MutableList<n> = ArrayList<n>()
        for (cookie in cookies) {
            val id = CookieIdentity(cookie)

            // HashSet.add keeps an existing equal element, so without this remove a newer cookie
            // with the same identity would not replace the old one.
            this.cookies.remove(id)
            this.cookies.add(id)

            if (cookie.k()) {
                persistentCookies.add(cookie)
            }
        }

        store.storeCookies(persistentCookies)
    }

    private fun isExpired(cookie: n): Boolean {
        return cookie.f() < System.currentTimeMillis()
    }
}
