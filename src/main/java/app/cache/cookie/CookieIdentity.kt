package app.cache.cookie

import g.n

/**
 * Two cookies count as one entry when i(), e(), j(), l() and g() all match; their other values do
 * not affect equality.
 */
class CookieIdentity(val cookie: n) {
    override fun equals(other: Any?): Boolean {
        if (other !is CookieIdentity) {
            return false
        }
        return other.cookie.i() == cookie.i()
                && other.cookie.e() == cookie.e()
                && other.cookie.j() == cookie.j()
                && other.cookie.l() == cookie.l()
                && other.cookie.g() == cookie.g()
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + cookie.i().hashCode()
        result = 31 * result + cookie.e().hashCode()
        result = 31 * result + cookie.j().hashCode()
        // Booleans hash as 1 when false and 0 when true, which stays consistent with equals.
        result = 31 * result + (if (!cookie.l()) 1 else 0)
        result = 31 * result + (if (!cookie.g()) 1 else 0)
        return result
    }
}
