/*
 * Adapts Retrofit suspend calls that return ApiResponse into CResult values. Each public entry
 * point wraps its block in mapException, which turns thrown errors into failure results. It then
 * runs either the token path or the plain path and hands the response to ErrorMessageMapper. The
 * token path also reacts to session codes: it dispatches login events through ControlCenter,
 * refreshes the access token and retries once, or ends with an empty result.
 */
package com.kk.trackerkt.data.server.coroutine

import app.device.probe.AppContextHolder
import app.device.probe.NetworkUtils
import com.kk.trackerkt.R
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.util.ControlCenter
import com.kk.trackerkt.data.util.TokenProvider
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every Exception except cancellation becomes a failure result. HTTP and connection errors report
 * offline or unknown from current connectivity; other errors show their message.
 */
private suspend fun <T> mapException(block: suspend () -> CResult<T>): CResult<T> {
    return try {
        block.invoke()
    } catch (e: CancellationException) {
        // CancellationException is an Exception, so without this rethrow a cancelled coroutine
        // would be reported as a failure result instead of being cancelled.
        throw e
    } catch (e: Exception) {
        if (e is HttpException) {
            if (NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())) {
                CResult.failWithId(R.string.http_error_unknown)
            } else {
                CResult.failWithId(R.string.device_is_not_connect_network)
            }
        } else if (
            e is SocketTimeoutException ||
            e is ConnectException ||
            e is UnknownHostException
        ) {
            if (NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())) {
                CResult.failWithId(R.string.http_error_unknown)
            } else {
                CResult.failWithId(R.string.device_is_not_connect_network)
            }
        } else {
            CResult.failWithText(
                AppContextHolder.getAppContext().getString(R.string.error_server_exception, e.message))
        }
    }
}

/**
 * Extension on the call lambda itself, so this is the block handed to withTokenInternal.
 */
suspend fun <T> (suspend () -> ApiResponse<T>).withToken(): CResult<T> {
    return mapException {
        withTokenInternal(this)
    }
}

private suspend fun <T> withTokenInternal(block: suspend () -> ApiResponse<T>): CResult<T> {
    var sResult = block.invoke()
    if (sResult.code == 10020) {
        ControlCenter.tryDispatchLoginInvalid()
        return CResult.emptyResult()
    }

    // Refresh the access token, then retry the request once
    if (sResult.code == 10012 || sResult.code == 10013) {
        // await suspends until the refresh finishes, so the block is invoked a second time only
        // after the refresh completes. The request is therefore sent twice on this path.
        ControlCenter.tryRefreshAccessToken().await()
        sResult = block.invoke()
    }

    // Also reached after the retry: a first 10013 followed by a second 10013 ends here. An empty
    // access token ends here even when the code is 0.
    if (sResult.code == 20019
        || sResult.code == 10012
        || sResult.code == 10013
        || TokenProvider.accessToken.isEmpty()
    ) {
        ControlCenter.tryDispatchLoginTimeout()
        return CResult.emptyResult()
    }

    return ErrorMessageMapper.mapToResult(sResult)
}

suspend fun <T> (suspend () -> ApiResponse<T>).withoutToken(): CResult<T> {
    return mapException {
        withoutTokenInternal(this)
    }
}

private suspend fun <T> withoutTokenInternal(block: suspend () -> ApiResponse<T>): CResult<T> {
    val sResult = block.invoke()
    return ErrorMessageMapper.mapToResult(sResult)
}

/**
 * `withToken { … }`: the call form the api implementations use.
 */
@JvmName("withTokenCall")
suspend fun <T> withToken(block: suspend () -> ApiResponse<T>): CResult<T> = block.withToken()

/**
 * JvmName keeps these top-level functions from clashing on the JVM with the extension forms. The
 * extension forms compile to the same parameter list, with the receiver lambda as the first
 * argument.
 */
@JvmName("withoutTokenCall")
suspend fun <T> withoutToken(block: suspend () -> ApiResponse<T>): CResult<T> = block.withoutToken()

/**
 * A device data call: as [withToken].
 */
suspend fun <T> runCall(block: suspend () -> ApiResponse<T>): CResult<T> = block.withToken()

/**
 * A device command: as [withToken].
 */
suspend fun <T> handleActionResponse(block: suspend () -> ApiResponse<T>): CResult<T> = block.withToken()
