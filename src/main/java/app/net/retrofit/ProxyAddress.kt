package app.net.retrofit

/**
 * Host and port of an HTTP proxy.
 */
class ProxyAddress(private val host: String, private val port: Int) {

    fun host(): String = host

    fun port(): Int = port
}
