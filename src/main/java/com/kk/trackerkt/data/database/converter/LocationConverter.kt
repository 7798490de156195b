/*
 * Converts a device location to and from JSON text so Room can store it in a single column.
 */
package com.kk.trackerkt.data.database.converter

import androidx.room.TypeConverter
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.data.model.GpsEntity

/**
 * 设备位置信息转换器
 *
 */
object LocationConverter {

    @TypeConverter
    @JvmStatic
    fun parseLocation(locationString: String?): GpsEntity? {
        // Gson returns null for a null string, so a NULL column reads back as a null location.
        return GsonProvider.createGson().fromJson(locationString, GpsEntity::class.java)
    }

    @TypeConverter
    @JvmStatic
    fun serializeLocation(locationEntity: GpsEntity?): String? {
        // Stored as JSON text; a missing location is stored as NULL.
        return locationEntity?.let { GsonProvider.createGson().toJson(it) }
    }

}
