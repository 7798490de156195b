package com.kk.trackerkt.data.database.converter

import androidx.room.TypeConverter
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.data.model.DeviceWearerEntity

/**
 * 设备佩戴状态转换器
 *
 */
object WearerConverter {

    @TypeConverter
    @JvmStatic
    fun parseWearer(wearerString: String?): DeviceWearerEntity? {
        // A null or empty column gives a null wearer rather than an exception.
        return GsonProvider.createGson().fromJson(wearerString, DeviceWearerEntity::class.java)
    }

    @TypeConverter
    @JvmStatic
    fun serializeWearer(wearerEntity: DeviceWearerEntity?): String? {
        // Stored as JSON text, a missing wearer as NULL. A fresh Gson is built on every call.
        return wearerEntity?.let { GsonProvider.createGson().toJson(it) }
    }

}
