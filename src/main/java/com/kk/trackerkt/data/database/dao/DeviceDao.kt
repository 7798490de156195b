/*
 * Reads and writes device rows, with every query scoped by account id so several accounts' devices
 * can share the table. Whole devices are stored through an insert-then-update upsert, either one
 * at a time or as a full per-account replacement, while single columns are patched by targeted
 * updates. Object columns pass as JSON through the database's converters; the safe-area list and
 * Wi-Fi are also read as raw strings and parsed here by calling the converters directly.
 */
package com.kk.trackerkt.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.kk.trackerkt.data.database.converter.EntityListConverter
import com.kk.trackerkt.data.database.converter.WifiConverter
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceWearerEntity
import com.kk.trackerkt.data.model.GpsEntity
import com.kk.trackerkt.data.model.WifiEntity

@Dao
abstract class DeviceDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertDevice(device: DeviceEntity): Long

    @Update
    abstract suspend fun updateDevice(device: DeviceEntity)

    /**
     * 如果数据库中有目标实体，则更新，否则，插入。
     */
    @Transaction
    open suspend fun insertOrUpdateDevice(device: DeviceEntity) {
        // IGNORE makes the insert return -1 on a conflict, which is the signal to update the
        // stored row instead.
        if (insertDevice(device) == -1L) {
            updateDevice(device)
        }
    }

    /**
     * 清空本地保存的该账号的设备，然后按顺序插入或更新。
     */
    @Transaction
    open suspend fun insertOrUpdateDeviceListAfterDelete(accountId: Long, devices: List<DeviceEntity>) {
        // Deleting first drops devices absent from the new list; because both steps share one
        // transaction, a failure partway restores the old rows.
        deleteDevicesByAccount(accountId)
        // List order is kept; if two entries conflict, the later one overwrites the earlier
        // through the update path.
        devices.forEach { device -> insertOrUpdateDevice(device) }
    }

    @Query("DELETE FROM device WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun deleteDevice(accountId: Long, deviceId: Long)

    @Query("DELETE FROM device WHERE account_id = :accountId")
    abstract suspend fun deleteDevicesByAccount(accountId: Long)

    @Query("SELECT * FROM device WHERE account_id = :accountId AND device_no = :deviceNo")
    abstract suspend fun getDeviceByNo(accountId: Long, deviceNo: String): DeviceEntity?

    @Query("SELECT * FROM device WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun getDevice(accountId: Long, deviceId: Long): DeviceEntity?

    @Query("SELECT device_id FROM device WHERE account_id = :accountId AND device_no = :deviceNo")
    abstract suspend fun getDeviceIdByNo(accountId: Long, deviceNo: String): Long?

    @Query("SELECT * FROM device WHERE account_id = :accountId")
    abstract fun getDeviceListLive(accountId: Long): LiveData<List<DeviceEntity>>

    @Query("SELECT * FROM device WHERE account_id = :accountId")
    abstract suspend fun getDeviceList(accountId: Long): List<DeviceEntity>

    @Query("UPDATE device SET guardianship = :guardianship WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateGuardianship(accountId: Long, deviceId: Long, guardianship: Boolean)

    @Query("SELECT opened_safe_area_list FROM device WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun getOpenedSafeAreaListJson(accountId: Long, deviceId: Long): String?

    suspend fun loadOpenedSafeAreaList(accountId: Long, deviceId: Long): List<DeviceAreaEntity> {
        // A missing row or NULL column gives a null string, which the converter maps to null and
        // this turns into an empty list.
        return EntityListConverter.parseEntityList(getOpenedSafeAreaListJson(accountId, deviceId)) ?: emptyList()
    }

    /**
     * Room serializes the list parameter through EntityListConverter; an empty list is stored as
     * the JSON text [] rather than NULL.
     */
    @Query("UPDATE device SET opened_safe_area_list = :entityList WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateOpenedSafeAreaList(accountId: Long, deviceId: Long, entityList: List<DeviceAreaEntity>)

    @Query("UPDATE device SET beyond_safety_zone = :beyondSafetyZone WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateBeyondSafetyZone(accountId: Long, deviceId: Long, beyondSafetyZone: Boolean)

    /**
     * The selected column is decoded through WearerConverter, so a NULL column or no matching row
     * returns null.
     */
    @Query("SELECT wearer_entity FROM device WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun getWearer(accountId: Long, deviceId: Long): DeviceWearerEntity?

    @Query("UPDATE device SET wearer_entity = :entity WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateWearer(accountId: Long, deviceId: Long, entity: DeviceWearerEntity)

    /**
     * The stored address text is cleared with each new position so it never describes older
     * coordinates.
     */
    @Query("UPDATE device SET current_location = :entity, location_address = null WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateLocation(accountId: Long, deviceId: Long, entity: GpsEntity)

    @Query("UPDATE device SET step_count = :stepCount WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateStepCount(accountId: Long, deviceId: Long, stepCount: Int)

    /**
     * Unlike the other updates, this one matches the device by number rather than by id.
     */
    @Query("UPDATE device SET sport_duration = :duration WHERE account_id = :accountId AND device_no = :deviceNo")
    abstract suspend fun updateSportDuration(accountId: Long, deviceNo: String, duration: Long)

    /**
     * Returns the raw JSON; loadConnectedWifi below gives the decoded form.
     */
    @Query("SELECT connected_wifi FROM device WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun getConnectedWifi(accountId: Long, deviceId: Long): String?

    @Query("UPDATE device SET connected_wifi = :entity WHERE account_id = :accountId AND device_id = :deviceId")
    abstract suspend fun updateConnectedWifi(accountId: Long, deviceId: Long, entity: WifiEntity)

    suspend fun loadConnectedWifi(accountId: Long, deviceId: Long): WifiEntity? {
        return WifiConverter.parseWifi(getConnectedWifi(accountId, deviceId))
    }

    suspend fun sortAndUpdateOpenedSafeAreaList(accountId: Long, deviceId: Long, openedSafeAreaList: MutableList<DeviceAreaEntity>) {
        // Sorts the caller's list in place, so the caller sees the new order too.
        openedSafeAreaList.sortWith(SafeAreaComparator())
        updateOpenedSafeAreaList(accountId, deviceId, openedSafeAreaList)
    }

    /**
     * Orders areas by ascending createTime, and compareValues treats null as smallest. Example:
     * times 300, 100, 200 become 100, 200, 300, and since sortWith is stable, equal times keep
     * their input order.
     */
    class SafeAreaComparator : Comparator<DeviceAreaEntity> {

        override fun compare(o1: DeviceAreaEntity, o2: DeviceAreaEntity): Int {
            return compareValues(o1.createTime, o2.createTime)
        }

    }

}
