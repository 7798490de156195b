package app.cache.cookie

import okhttp3.Cookie

/**
 * Two cookies count as one entry when name, domain, path, secure and hostOnly all match; their other values do
 * not affect equality.
 */
class CookieIdentity(val cookie: Cookie) {
    override fun equals(other: Any?): Boolean {
        if (other !is CookieIdentity) {
            return false
        }
        return other.cookie.name == cookie.name
                && other.cookie.domain == cookie.domain
                && other.cookie.path == cookie.path
                && other.cookie.secure == cookie.secure
                && other.cookie.hostOnly == cookie.hostOnly
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + cookie.name.hashCode()
        result = 31 * result + cookie.domain.hashCode()
        result = 31 * result + cookie.path.hashCode()
        // Booleans hash as 1 when false and 0 when true, which stays consistent with equals.
        result = 31 * result + (if (!cookie.secure) 1 else 0)
        result = 31 * result + (if (!cookie.hostOnly) 1 else 0)
        return result
    }
}
