/*
 * Keeps the last entered account or email in the default shared preferences, so it can be read
 * back on a later launch.
 */
package com.kk.trackerkt.device.repository

import android.content.Context
import androidx.preference.PreferenceManager

object PreviousAccountStore {

    /**
     * 获取上次输入的用户账号
     *
     * @return 返回上次输入的用户账号或者邮箱
     */
    fun getPreviousAccount(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREVIOUS_ACCOUNT, "")!!

    /**
     * 设置本次输入的用户账号，保存到缓存
     *
     * @param account 用户输入的账号或邮箱
     */
    fun setPreviousAccount(context: Context, account: String) {
        // apply() writes to disk asynchronously, but a read right after still sees the new value
        // in memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREVIOUS_ACCOUNT, account).apply()
    }

    private const val KEY_PREVIOUS_ACCOUNT = "Data-KEY_PREVIOUS_ACCOUNT"
}
