/*
 * OkHttp interceptor that turns a marker header into real credentials: a request flagged with
 * Need-Authorization gets the access token and a device number added, then goes on down the chain.
 */
package com.kk.trackerkt.net.auth

import com.kk.trackerkt.data.server.CryptoHelper
import com.kk.trackerkt.data.util.TokenProvider
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Only requests whose Need-Authorization header is exactly "true" are changed; all others
        // pass through as they are.
        if ("true" == request.header("Need-Authorization")) {
            request = request.newBuilder().run {
                // The marker is removed so it is not sent to the server.
                removeHeader("Need-Authorization")
                // addHeader appends rather than replaces, so any Authorization header already on
                // the request stays alongside this one.
                addHeader("Authorization", "${TokenProvider.instance.accessToken}")
                addHeader("appDeviceNo", CryptoHelper.getPhoneSerial())
                build()
            }
        }
        return chain.proceed(request)
    }

}
