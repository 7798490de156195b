/*
 * Turns the Wi-Fi record into JSON text and back for one Room column; DeviceDao also calls
 * parseWifi directly.
 */
package com.kk.trackerkt.data.database.converter

import androidx.room.TypeConverter
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.data.model.WifiEntity

/**
 * 设备Wifi信息转换器
 *
 */
object WifiConverter {

    @TypeConverter
    @JvmStatic
    fun parseWifi(wifiString: String?): WifiEntity? {
        // A NULL column yields null.
        return GsonProvider.createGson().fromJson(wifiString, WifiEntity::class.java)
    }

    @TypeConverter
    @JvmStatic
    fun serializeWifi(wifi: WifiEntity?): String? {
        return wifi?.let { GsonProvider.createGson().toJson(it) }
    }

}
