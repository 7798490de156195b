/*
 * Translates a server ApiResponse into a CResult. Code 0 becomes a success carrying the response
 * data. Any other code becomes a failure that keeps the server msg plus a localized reason. Known
 * codes get a fixed string resource from a lookup table, filled once when the object is first
 * used. Unknown codes fall back to a generic formatted message that includes the numeric code.
 */
package com.kk.trackerkt.data.server.coroutine

import android.util.SparseIntArray
import app.device.probe.AppContextHolder
import com.kk.trackerkt.R
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.model2.ApiResponse

object ErrorMessageMapper {
    /**
     * Maps server error codes to string resource ids. Several codes can share one id, as 10012,
     * 10013 and 10015 do.
     */
    private val errorStringIds = SparseIntArray()

    init {
        errorStringIds.put(10000, R.string.error_http_timeout)
        errorStringIds.put(10003, R.string.error_cannot_connect_to_server)
        errorStringIds.put(10012, R.string.login_timeout)
        errorStringIds.put(10013, R.string.login_timeout)
        errorStringIds.put(10015, R.string.login_timeout)
        errorStringIds.put(10020, R.string.logged_in_on_other_device)
        errorStringIds.put(20002, R.string.token_expired)
        errorStringIds.put(20003, R.string.register_have_abnormal)
        errorStringIds.put(20004, R.string.wrong_mobile)
        errorStringIds.put(20005, R.string.wrong_phone_number)
        errorStringIds.put(20009, R.string.login_mobile_not_exist)
        errorStringIds.put(20019, R.string.account_login_expired)
        errorStringIds.put(20020, R.string.wrong_verify_code)
        errorStringIds.put(20021, R.string.wrong_password_or_mobile)
        errorStringIds.put(20034, R.string.wrong_nick_chars)
        errorStringIds.put(20043, R.string.account_login_error)
        errorStringIds.put(20050, R.string.login_mobile_exist)
        errorStringIds.put(20054, R.string.delete_self_account_error)
        errorStringIds.put(20055, R.string.cannot_find_account)

        errorStringIds.put(30015, R.string.format_media_not_exist)
        errorStringIds.put(30016, R.string.media_file_not_exit)
        errorStringIds.put(30017, R.string.read_media_field)
        errorStringIds.put(30800, R.string.need_media_file)
        errorStringIds.put(31004, R.string.cannot_open_mp4_file)
        errorStringIds.put(30505, R.string.group_not_exist)
    }

    fun <T> mapToResult(sResult: ApiResponse<T>): CResult<T> {
        val errCode = sResult.code
        return if (errCode == 0) {
            CResult.success(sResult.data)
        } else {
            // A default of 0 marks a missing code, since Android never uses 0 as a resource id.
            // For example, code 20020 yields R.string.wrong_verify_code, while a code absent from
            // the table yields 0 and takes the generic branch.
            val stringId = errorStringIds.get(errCode, 0)
            if (stringId == 0) {
                CResult.failure(
                    sResult.msg,
                    AppContextHolder.getAppContext().getString(R.string.format_unknown_error, errCode)
                )
            } else {
                CResult.failureWithReason(sResult.msg, stringId)
            }
        }
    }
}
