/*
 * Stores cookies in a private SharedPreferences file, one hex-serialized entry per key from
 * buildKey. Writes and removals are batched in one editor and applied asynchronously. loadAll
 * deserializes every entry and skips values that fail to decode.
 */
package app.cache.cookie

import android.content.Context

import okhttp3.Cookie

internal class SpCookieStore(context: Context) {
    private val prefs =
        context.getSharedPreferences("ThirdParty.SPCookieStore", Context.MODE_PRIVATE)

    private fun buildKey(cookie: Cookie): String {
        return (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name + "|" + (if (cookie.hostOnly) "1" else "0")
    }

    fun loadAll(): MutableList<Cookie> {
        val allCookieStrings = prefs.all
        val cookies = ArrayList<Cookie>(allCookieStrings.size)

        for (entry in allCookieStrings) {
            // This assumes every value in the file is a String, as storeCookies writes.
            val value = entry.value as String
            val cookie = SerializableCookie.deserialize(value)
            if (cookie != null) {
                cookies.add(cookie)
            }
        }
        return cookies
    }

    fun removeCookies(cookies: List<Cookie>) {
        val editor = prefs.edit()

        for (cookie in cookies) {
            editor.remove(buildKey(cookie))
        }

        editor.apply()
    }

    fun storeCookies(cookies: List<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) {
            editor.putString(buildKey(cookie), SerializableCookie.serialize(cookie))
        }
        editor.apply()
    }
}
