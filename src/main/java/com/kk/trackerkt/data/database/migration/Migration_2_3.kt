/*
 * Moves schema 2 to 3 by adding a device_version text column to the device table.
 */
package com.kk.trackerkt.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.log.LOG

/**
 * 给Device表添加deviceVersion字段
 */
class Migration_2_3 : Migration(2, 3){
    override fun migrate(database: SupportSQLiteDatabase) {
        LOG.withTag("Data-Migration").debug("migrate 2 to 3, start")

        database.execSQL("PRAGMA foreign_keys=off")

        // SQLite needs a non-null DEFAULT to add a NOT NULL column, so every existing device row
        // gets device_version ''.
        database.execSQL("ALTER TABLE `device` ADD COLUMN `device_version` TEXT NOT NULL DEFAULT ''")

        database.execSQL("PRAGMA foreign_keys=on")

        LOG.withTag("Data-Migration").debug("migrate 2 to 3, end")
    }
}
