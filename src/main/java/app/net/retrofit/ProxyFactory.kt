package app.net.retrofit

/**
 * The proxy that the system is set to use.
 */
object ProxyFactory {

    /**
     * Reads the system's http.proxyHost and http.proxyPort (80 when no port is set, as in Java);
     * null when no proxy host is set, and then no proxy is used.
     */
    fun defaultProxy(): ProxyAddress? {
        val host = System.getProperty("http.proxyHost")
        if (host.isNullOrEmpty()) {
            return null
        }
        val port = System.getProperty("http.proxyPort")?.toIntOrNull() ?: 80
        return ProxyAddress(host, port)
    }
}
