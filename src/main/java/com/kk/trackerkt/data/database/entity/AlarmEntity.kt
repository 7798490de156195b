/*
 * Stores one per-account alarm setting, the fence master switch, in the "local" table. Its key is
 * also a foreign key to account, so there is at most one row per account, and deleting the account
 * deletes this row too.
 */
package com.kk.trackerkt.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(
    tableName = "local", foreignKeys = [
        ForeignKey(
            entity = AccountEntity::class,
            parentColumns = arrayOf("account_id"),
            childColumns = arrayOf("account_id"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class AlarmEntity(
    @SerializedName("accountId")
    @ColumnInfo(name = "account_id")
    @PrimaryKey
    var accountId: Long = 0,

    /**
     * 围栏总开关
     */
    @SerializedName("isAreaOpened")
    @ColumnInfo(name = "area_opened")
    var areaOpened: Boolean = false
) {
    override fun toString(): String {
        return "LocalEntity(accountId=$accountId, isAreaOpened=$areaOpened)"
    }
}
