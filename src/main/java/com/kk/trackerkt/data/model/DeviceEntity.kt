/*
 * Models one tracking device as a Room row in the device table and as a Gson-mapped server record,
 * with JSON names mapped through SerializedName. The read-only properties below read the bit flags
 * in deviceState, together with arrearsState, connectState, devicePower and beyondSafetyZone. The
 * two setters change single bits in deviceState, so those properties follow. accountId and
 * locationAddress carry Expose with both directions turned off.
 */
package com.kk.trackerkt.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import app.geo.coords.CoordTransform
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.database.entity.AccountEntity

/**
 * Rows are keyed by the account and device id pair, so one device id can appear once per account.
 * Deleting the parent AccountEntity row deletes its devices through the cascade.
 */
@Entity(
    tableName = "device",
    primaryKeys = ["account_id", "device_id"],
    foreignKeys = [
        ForeignKey(
            childColumns = ["account_id"],
            entity = AccountEntity::class,
            onDelete = ForeignKey.CASCADE,
            parentColumns = ["account_id"]
        )
    ]
)
data class DeviceEntity(
    @ColumnInfo(name = "account_id")
    @Expose(deserialize = false, serialize = false)
    var accountId: Long = 0L,
    @ColumnInfo(name = "device_no")
    @SerializedName("deviceNo")
    var deviceNo: String = "",
    @ColumnInfo(name = "device_id")
    @SerializedName("deviceId")
    var deviceId: Long = 0L,
    @ColumnInfo(name = "device_type_id")
    @SerializedName("deviceTypeId")
    var deviceTypeId: Long = 0L,
    @ColumnInfo(name = "active_time")
    @SerializedName("activeTime")
    var activeTime: Long = 0L,
    @ColumnInfo(name = "bound_time")
    @SerializedName("boundTime")
    var boundTime: Long = 0L,
    @ColumnInfo(name = "guardianship")
    @SerializedName("guardianship")
    var isGuardianship: Boolean = false,
    @ColumnInfo(name = "device_version")
    @SerializedName("firmwareVersion")
    var deviceVersion: String = "",
    @ColumnInfo(name = "device_power")
    @SerializedName("devicePower")
    var devicePower: Int = 0,
    @ColumnInfo(name = "device_state")
    @SerializedName("deviceState")
    var deviceState: Int = 0,
    @ColumnInfo(name = "arrears_state")
    @SerializedName("arrearsState")
    var arrearsState: Int = 0,
    @ColumnInfo(name = "beyond_safety_zone")
    @SerializedName("beyondSafetyZone")
    var beyondSafetyZone: Int = 0,
    @ColumnInfo(name = "connect_state")
    @SerializedName("connectState")
    var connectState: Int = 0,
    @ColumnInfo(name = "light_state")
    @SerializedName("lightState")
    var lightState: Int = 0,
    @ColumnInfo(name = "step_count")
    @SerializedName("stepCount")
    var stepCount: Int = 0,
    @ColumnInfo(name = "sport_consume")
    @SerializedName("energy")
    var sportConsume: Double = 0.0,
    @ColumnInfo(name = "sport_duration")
    @SerializedName("exerciseTime")
    var sportDuration: Long = 0L,
    @ColumnInfo(name = "opened_safe_area_list")
    @SerializedName("openSafeAreaList")
    var openedSafeAreaList: List<DeviceAreaEntity>? = null,
    @ColumnInfo(name = "connected_wifi")
    @SerializedName("currentWifi")
    var connectedWifi: WifiEntity? = null,
    @ColumnInfo(name = "current_location")
    @SerializedName("currentPos")
    var currentLocation: GpsEntity? = null,
    @ColumnInfo(name = "wearer_entity")
    @SerializedName("wearer")
    var wearerEntity: DeviceWearerEntity? = null,
    @Expose(deserialize = false, serialize = false)
    @ColumnInfo(name = "location_address")
    var locationAddress: String? = null
) {
    val isLightOn: Boolean
        get() = lightState == 1
    // True only when bits 128, 64 and 4 are all clear; bits such as 16 or 32 do not affect it.
    val isNormalState: Boolean
        get() = !isSuspended && !isPowerSaving && (deviceState and 4) == 0
    // Arrears, suspension and power saving each force false before bit 16 is checked; for example,
    // deviceState 80 (16 plus 64) gives false.
    val isStatusOverride: Boolean
        get() {
            if (isArrears) {
                return false
            }
            if (isSuspended) {
                return false
            }
            if (isPowerSaving) {
                return false
            }
            return (deviceState and 16) != 0
        }
    // A devicePower of 100 or more counts as full; larger values are not clamped.
    val isBatteryFull: Boolean
        get() {
            return if (devicePower >= 100) {
                true
            } else {
                false
            }
        }
    val hasSafeArea: Boolean
        get() = isSafeAreaEmpty.not()
    val isSafeAreaEmpty: Boolean
        get() = openedSafeAreaList?.isEmpty() ?: false
    val isSuspended: Boolean
        get() = (deviceState and 128) != 0
    val isPowerSaving: Boolean
        get() = (deviceState and 64) != 0
    // Checks in priority order: suspended gives 5, then power saving gives 4, then a clear bit 16
    // gives 3, and otherwise connectState is passed through. For example, deviceState 16 with
    // connectState 2 yields 2, while deviceState 0 yields 3 whatever connectState holds.
    val deviceStatus: Int
        get() {
            if (isSuspended) {
                return 5
            }
            if (isPowerSaving) {
                return 4
            }
            return if ((deviceState and 16) == 0) 3 else connectState
        }
    val isArrears: Boolean
        get() = arrearsState == 1
    val isBeyondSafetyZone: Boolean
        get() = if (beyondSafetyZone == 1) {
            true
        } else {
            false
        }
    val isDormant: Boolean
        get() = (deviceState and 32) != 0
    val isAtCurrentLocation: Boolean
        get() {
            // Returns false when there is no location; otherwise the coordinates go to
            // CoordTransform.isInChina.
            val gpsEntityVar = currentLocation ?: return false
            return CoordTransform.isInChina(gpsEntityVar.latitude, gpsEntityVar.longitude)
        }
    val isEnabled: Boolean
        get() = (deviceState and 1) != 0

    // Clearing the flag also sets connectState to 3, the same value deviceStatus reports when bit
    // 16 is clear. Setting the flag leaves connectState unchanged.
    fun setStatusOverride(value: Boolean) {
        if (value) {
            deviceState = deviceState or 16
        } else {
            deviceState = deviceState and 16.inv()
            connectState = 3
        }
    }

    // Only bit 128 changes and the other flags survive, so 17 becomes 145 and goes back to 17.
    fun setSuspended(value: Boolean) {
        deviceState = if (value) {
            deviceState or 128
        } else {
            deviceState and 128.inv()
        }
    }
}
