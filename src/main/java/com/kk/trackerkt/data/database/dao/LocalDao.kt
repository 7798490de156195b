/*
 * Room DAO for the local table, queried by account_id, that reads and sets a per-account
 * area_opened flag; writes go through an insert-then-update upsert, and each public method runs as
 * one transaction.
 */
package com.kk.trackerkt.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.kk.trackerkt.data.database.entity.AlarmEntity

/**
 * LOCALテーブルへのアクセス
 */
@Dao
abstract class LocalDao {
    @Transaction
    open suspend fun insertOrUpdateLocalEntity(localEntity: AlarmEntity) {
        val result = insertLocal(localEntity)
        // An IGNORE insert returns -1 when the row clashes with an existing key, so that row is
        // then overwritten by primary key instead.
        if (result == -1L)
            updateLocal(localEntity)
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertLocal(localEntity: AlarmEntity): Long

    @Update
    abstract suspend fun updateLocal(localEntity: AlarmEntity)

    @Query("SELECT * FROM local WHERE account_id = :accountId")
    abstract suspend fun getLocal(accountId: Long): AlarmEntity?

    @Query("SELECT area_opened FROM local WHERE account_id = :accountId")
    abstract suspend fun getAreaOpened(accountId: Long): Boolean

    @Transaction
    open suspend fun isAreaOpened(accountId: Long): Boolean {
        // An account with no row counts as not opened.
        if (getLocal(accountId) == null) {
            return false
        }
        return getAreaOpened(accountId)
    }

    @Transaction
    open suspend fun updateAreaOpened(accountId: Long, isOpened: Boolean) {
        // A missing row is built with only accountId set, so its other columns take the entity
        // defaults.
        val entity = getLocal(accountId) ?: AlarmEntity().apply { this.accountId = accountId }
        entity.areaOpened = isOpened
        insertOrUpdateLocalEntity(entity)
    }
}
