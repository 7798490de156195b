package com.kk.trackerkt.data.result

import com.kk.trackerkt.R

/**
 * The result of a data-layer call as repositories, view models and screens pass it on: one of three
 * states, the data, and for a failure a string resource id ([failedReason]) or a text.
 * - [isSuccess]: the call finished and [data] is ready ([success], [toSuccess], [libSuccess]);
 * - [isLoading]: the call is still in progress ([loading]);
 * - [isFailure], also [isError]: the call failed ([failure] and the other failing factories).
 */
class CResult<out T> private constructor(
    private val state: Int,
    data: T?,
    val failedReason: Int = 0,
    private val failedMessage: String? = null,
    private val serverMessage: String? = null
) {

    /**
     * The data; typed as callers read it once [isSuccess], it is null in the other states.
     */
    @Suppress("UNCHECKED_CAST")
    val data: T = data as T

    /** Finished with data. */
    val isSuccess: Boolean get() = state == STATE_DATA

    /** In progress. */
    val isLoading: Boolean get() = state == STATE_PROGRESS

    /** Failed. */
    val isFailure: Boolean get() = state == STATE_ERROR

    val isError: Boolean get() = state == STATE_ERROR

    @JvmName("isSuccessState")
    fun isSuccess(): Boolean = isSuccess

    @JvmName("isLoadingState")
    fun isLoading(): Boolean = isLoading

    @JvmName("isFailureState")
    fun isFailure(): Boolean = isFailure

    @JvmName("requireData")
    fun getData(): T = data

    /** Failed with a text to show. */
    val hasMessage: Boolean get() = isError && !failedMessage.isNullOrEmpty()

    /** Failed with no text, but with a string resource to show. */
    val isFailedWithoutMessage: Boolean get() = isError && failedMessage.isNullOrEmpty() && failedReason != 0

    /** Failed because the server could not be reached. */
    val isNetworkFailure: Boolean
        get() = isError && (failedReason == R.string.device_is_not_connect_network || failedReason == R.string.http_error_unknown)

    /** A device command got no answer in time. */
    val isTimeout: Boolean get() = isError && failedReason == R.string.device_cmd_timeout

    /** Failed because the login has run out (the account has to sign in again). */
    val isExpired: Boolean
        get() = isError && (failedReason == R.string.account_login_expired || failedReason == R.string.token_expired || failedReason == R.string.login_timeout)

    /** Failed because the account was cancelled: it can be restored (restoreAccount with [msg]) and used again. */
    val isRetryable: Boolean get() = isError && failedReason == R.string.account_login_error

    /** Failed because no account has this phone number (the login screen offers registration). */
    val isDenied: Boolean get() = isError && failedReason == R.string.login_mobile_not_exist

    /** The code request stopped at the account check: no such account (the user may ask for the code anyway). */
    fun isCancelled(): Boolean = isError && failedReason == R.string.account_not_exist

    /** Failed because the account still has devices bound (deleting it is refused). */
    fun isConflict(): Boolean = isError && failedReason == R.string.delete_self_account_error

    /** The server's own text of a failure, if it sent one. */
    val msg: String? get() = serverMessage

    fun getFailedMessage(): String? = failedMessage

    /** With data: [default] stands in for missing (null) data. Other states pass through. */
    fun mapIfSuccess(default: () -> @UnsafeVariance T): CResult<T> =
        if (isSuccess) success(data ?: default()) else this

    fun fallbackDefault(defaultProvider: () -> @UnsafeVariance T): CResult<T> = mapIfSuccess(defaultProvider)

    /** With data: the data transformed. Other states pass through. */
    fun <R> mapData(transform: (T) -> R): CResult<R> =
        if (isSuccess) success(transform(data)) else retyped()

    fun <R> mapSuccess(transform: (T) -> R): CResult<R> = mapData(transform)

    suspend fun <R> suspendMapIfSuccess(transform: suspend (T) -> R): CResult<R> =
        if (isSuccess) success(transform(data)) else retyped()

    /** The same state without the data. */
    fun withEmptyData(): CResult<Unit> = if (isSuccess) success(Unit) else retyped()

    fun toUnitResult(): CResult<Unit> = withEmptyData()

    fun asEmptyCResult(): CResult<Unit> = withEmptyData()

    private fun <R> retyped(): CResult<R> = CResult(state, null, failedReason, failedMessage, serverMessage)

    override fun toString(): String =
        "CResult(state=$state, data=$data, failedReason=$failedReason, failedMessage=$failedMessage, serverMessage=$serverMessage)"

    companion object {
        private const val STATE_DATA = 0
        private const val STATE_PROGRESS = 1
        private const val STATE_ERROR = 2

        fun <T> success(data: T?): CResult<T> = CResult(STATE_DATA, data)

        fun <T> toSuccess(data: T?): CResult<T> = success(data)

        fun <T> libSuccess(data: T?): CResult<T> = success(data)

        fun <T> loading(): CResult<T> = CResult(STATE_PROGRESS, null)

        /** Failed with a string resource to show. */
        fun <T> failure(reason: Int): CResult<T> = CResult(STATE_ERROR, null, reason)

        fun <T> failed(reason: Int): CResult<T> = failure(reason)

        fun <T> failedWithResId(reason: Int): CResult<T> = failure(reason)

        fun <T> failWithId(reason: Int): CResult<T> = failure(reason)

        fun <T> error(reason: Int): CResult<T> = failure(reason)

        fun <T> failureRes(reason: Int): CResult<T> = failure(reason)

        fun <T> libError(reason: Int): CResult<T> = failure(reason)

        /** Failed with a server code this app knows: [reason] is shown, the server's [msg] kept. */
        fun <T> failureWithReason(msg: String?, reason: Int): CResult<T> = CResult(STATE_ERROR, null, reason, null, msg)

        /** Failed with a text to show; the server's [msg] kept. */
        fun <T> failure(msg: String?, text: String): CResult<T> = CResult(STATE_ERROR, null, 0, text, msg)

        fun <T> failWithText(text: String): CResult<T> = CResult(STATE_ERROR, null, 0, text)

        /** Failed with nothing to show (the user was told otherwise, or there is nothing to tell). */
        fun <T> failedWithoutMessage(): CResult<T> = CResult(STATE_ERROR, null)

        fun <T> failedWithDefault(): CResult<T> = failedWithoutMessage()

        fun <T> emptyResult(): CResult<T> = failedWithoutMessage()

        /** The failure of [result] under another data type. */
        fun <T> failure(result: CResult<*>): CResult<T> =
            CResult(STATE_ERROR, null, result.failedReason, result.failedMessage, result.serverMessage)

        fun <T> toFailure(result: CResult<*>): CResult<T> = failure(result)

        fun <T> fail(result: CResult<*>): CResult<T> = failure(result)

        fun <T> castFailure(result: CResult<*>): CResult<T> = failure(result)

        fun <T> failedFrom(result: CResult<*>): CResult<T> = failure(result)

        /** The state of [result] without its data. */
        fun from(result: CResult<*>): CResult<Unit> = result.withEmptyData()
    }
}
