/*
 * Keeps two values in the default shared preferences: the last upgrade record, stored as Gson JSON
 * text, and a flag for whether network connection is allowed. Each call looks up the preferences
 * from the given context, and writes use apply(), so they are saved in the background.
 */
package com.kk.trackerkt.ui.device.status

import android.content.Context
import androidx.preference.PreferenceManager
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.data.model.UpgradeEntity

object AppPreferences {
    /** The object itself, for callers that reach it as `AppPreferences.instance`. */
    val instance: AppPreferences get() = this
    fun getUpgradeEntity(context: Context): UpgradeEntity? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The string is null until saveUpgradeEntity has run, and that null goes straight to
        // fromJson.
        val jsonString = prefs.getString("UI-KEY_UPGRADE_LAST_ENTITY", null)
        return GsonProvider.createGson().fromJson(jsonString, UpgradeEntity::class.java)
    }

    fun isConnectNetworkPermitted(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Reads false until setConnectNetworkPermitted has stored a value.
        return prefs.getBoolean("UI-KEY_CONNECT_NETWORK_PERMITTED", false)
    }

    fun setConnectNetworkPermitted(context: Context, permitted: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putBoolean("UI-KEY_CONNECT_NETWORK_PERMITTED", permitted).apply()
    }

    fun saveUpgradeEntity(context: Context, entity: UpgradeEntity?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A null entity is written as Gson's JSON text for null.
        val json = GsonProvider.createGson().toJson(entity)
        prefs.edit().putString("UI-KEY_UPGRADE_LAST_ENTITY", json).apply()
    }
}
