package com.kk.trackerkt.data.database.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.data.model.DeviceAreaEntity

/**
 * 设备安全区域转换器
 *
 */
object EntityListConverter {

    @TypeConverter
    @JvmStatic
    fun parseEntityList(listJsonString: String?): List<DeviceAreaEntity>? {
        // The TypeToken keeps the element type that erasure would drop. A null or empty column
        // gives null, not an empty list.
        return GsonProvider.createGson().fromJson(listJsonString, object : TypeToken<List<DeviceAreaEntity>>() {}.type)
    }

    @TypeConverter
    @JvmStatic
    fun serializeEntityList(list: List<DeviceAreaEntity>?): String? {
        // A fresh Gson is built on every call. A null list is stored as NULL.
        return list?.let { GsonProvider.createGson().toJson(it) }
    }

}
