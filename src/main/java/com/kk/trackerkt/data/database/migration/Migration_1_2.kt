/*
 * Moves the database from schema 1 to 2 by rebuilding the account, user and device tables so that
 * their text columns become NOT NULL. Each table goes through the same four steps: rename the old
 * table, create the new one under the original name, copy the rows across while turning null text
 * into an empty string, then drop the old table. Account is rebuilt first because user and device
 * declare foreign keys to account(account_id). The column lists must match the entities at version
 * 2, because Room compares the migrated schema with them.
 */
package com.kk.trackerkt.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.log.LOG

class Migration_1_2 : Migration(1, 2){
    override fun migrate(database: SupportSQLiteDatabase) {
        LOG.withTag("Data-Migration").debug("migrate 1 to 2, start")

        // Enforcement is off while the tables are swapped, because account, the parent of user and
        // device, is itself renamed and dropped part-way through.
        database.execSQL("PRAGMA foreign_keys=off")

        // ##### Account #####
        database.execSQL("ALTER TABLE `account` RENAME TO `account_old`")

        // Booleans such as already_login are stored as INTEGER, which is how Room maps a Kotlin
        // Boolean, and the columns follow AccountEntity's fields in order.
        database.execSQL(
            "CREATE TABLE IF " +
                    "NOT EXISTS `account` " +
                    "(" +
                    "`account_id` INTEGER NOT NULL, " +
                    "`access_token` TEXT NOT NULL, " +
                    "`refresh_token` TEXT NOT NULL, " +
                    "`aliyun_push_id` TEXT NOT NULL, " +
                    "`already_login` INTEGER NOT NULL, " +
                    "`info_complete` INTEGER NOT NULL, " +
                    "`agree_agreement` INTEGER NOT NULL, " +
                    "`expired_time` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`account_id`)" +
                    ")"
        )
        // IFNULL is needed because the target columns are NOT NULL. An old row whose access_token
        // is NULL is copied with access_token '' instead of failing the insert, and non-text
        // columns are copied unchanged.
        database.execSQL(
            "INSERT INTO `account` " +
                    "(`account_id`, `access_token`, `refresh_token`, `aliyun_push_id`, `already_login`, `info_complete`, `agree_agreement`, `expired_time`) " +
                    "SELECT `account_id`, IFNULL(`access_token`, ''), IFNULL(`refresh_token`, ''), IFNULL(`aliyun_push_id`, ''), `already_login`, `info_complete`, `agree_agreement`, `expired_time` " +
                    "FROM `account_old`"
        )
        // The old table can go now, because the insert above has already copied every row into the
        // new account table.
        database.execSQL(
            "DROP TABLE account_old"
        )

        // ##### User #####
        database.execSQL("ALTER TABLE `user` RENAME TO `user_old`")

        // This is the same rebuild for user, and ON DELETE CASCADE means that deleting an account
        // row removes its user row.
        database.execSQL(
            "CREATE TABLE IF " +
                    "NOT EXISTS `user` " +
                    "(" +
                    "`account_id` INTEGER NOT NULL, " +
                    "`user_name` TEXT NOT NULL, " +
                    "`user_icon` TEXT NOT NULL, " +
                    "`phone_number` TEXT NOT NULL, " +
                    "`email` TEXT NOT NULL, " +
                    "`birthday` INTEGER NOT NULL, " +
                    "`gender` INTEGER NOT NULL, " +
                    "`max_device_count` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`account_id`), " +
                    "FOREIGN KEY(`account_id`) REFERENCES `account`(`account_id`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                    ")"
        )
        database.execSQL(
            "INSERT INTO `user` " +
                    "(`account_id`, `user_name`, `user_icon`, `phone_number`, `email`, `birthday`, `gender`, `max_device_count`) " +
                    "SELECT `account_id`, IFNULL(`user_name`, ''), IFNULL(`user_icon`, ''), IFNULL(`phone_number`, ''), IFNULL(`email`, ''), `birthday`, `gender`, `max_device_count` " +
                    "FROM `user_old`"
        )
        database.execSQL(
            "DROP TABLE user_old"
        )

        // ##### Device #####
        database.execSQL("ALTER TABLE `device` RENAME TO `device_old`")

        // The key is (account_id, device_id), so one account can hold many devices, but each
        // device_id only once per account. The last five text columns stay nullable.
        database.execSQL(
            "CREATE TABLE IF " +
                    "NOT EXISTS `device` " +
                    "(" +
                    "`account_id` INTEGER NOT NULL, " +
                    "`device_no` TEXT NOT NULL, " +
                    "`device_id` INTEGER NOT NULL, " +
                    "`device_type_id` INTEGER NOT NULL, " +
                    "`active_time` INTEGER NOT NULL, " +
                    "`bound_time` INTEGER NOT NULL, " +
                    "`guardianship` INTEGER NOT NULL, " +
                    "`device_power` INTEGER NOT NULL, " +
                    "`device_state` INTEGER NOT NULL, " +
                    "`arrears_state` INTEGER NOT NULL, " +
                    "`beyond_safety_zone` INTEGER NOT NULL, " +
                    "`connect_state` INTEGER NOT NULL, " +
                    "`light_state` INTEGER NOT NULL, " +
                    "`step_count` INTEGER NOT NULL, " +
                    "`sport_consume` REAL NOT NULL, " +
                    "`sport_duration` INTEGER NOT NULL, " +
                    "`opened_safe_area_list` TEXT, " +
                    "`connected_wifi` TEXT, " +
                    "`current_location` TEXT, " +
                    "`wearer_entity` TEXT, " +
                    "`location_address` TEXT, " +
                    "PRIMARY KEY(`account_id`, `device_id`), " +
                    // Foreign key constraint
                    "FOREIGN KEY(`account_id`) REFERENCES `account`(`account_id`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                    ")"
        )
        // Only device_no, opened_safe_area_list and location_address are wrapped in IFNULL.
        // device_no needs it because its column is NOT NULL, while connected_wifi,
        // current_location and wearer_entity are copied as they are, nulls included.
        database.execSQL(
            "INSERT INTO `device` " +
                    "(" +
                    "`account_id`, " +
                    "`device_no`, " +
                    "`device_id`, " +
                    "`device_type_id`, " +
                    "`active_time`, " +
                    "`bound_time`, " +
                    "`guardianship`, " +
                    "`device_power`, " +
                    "`device_state`, " +
                    "`arrears_state`, " +
                    "`beyond_safety_zone`, " +
                    "`connect_state`, " +
                    "`light_state`, " +
                    "`step_count`, " +
                    "`sport_consume`, " +
                    "`sport_duration`, " +
                    "`opened_safe_area_list`, " +
                    "`connected_wifi`, " +
                    "`current_location`, " +
                    "`wearer_entity`, " +
                    "`location_address`" +
                    ") " +
                    "SELECT `account_id`, IFNULL(`device_no`, ''), `device_id`, `device_type_id`, `active_time`, `bound_time`, `guardianship`, `device_power`, `device_state`, `arrears_state`, `beyond_safety_zone`, `connect_state`, `light_state`, `step_count`, `sport_consume`, `sport_duration`, IFNULL(`opened_safe_area_list`, ''), `connected_wifi`, `current_location`, `wearer_entity`, IFNULL(`location_address`, '') " +
                    "FROM `device_old`"
        )
        database.execSQL(
            "DROP TABLE device_old"
        )

        // This is re-enabled only after all three old tables have been dropped.
        database.execSQL("PRAGMA foreign_keys=on")

        LOG.withTag("Data-Migration").debug("migrate 1 to 2, end")
    }
}
