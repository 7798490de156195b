/*
 * Defines the Room database for accounts, users, devices and alarms at schema version 3, and
 * builds it through createDatabase. Object-typed columns pass through the four JSON converters
 * registered here, and callers reach the tables through the four DAO properties that Room
 * implements. On open, the listed migrations are applied step by step; if no path reaches version
 * 3, Room drops and recreates the tables and the stored rows are lost.
 */
package com.kk.trackerkt.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import app.log.withTag
import com.kk.trackerkt.data.database.converter.EntityListConverter
import com.kk.trackerkt.data.database.converter.LocationConverter
import com.kk.trackerkt.data.database.converter.WearerConverter
import com.kk.trackerkt.data.database.converter.WifiConverter
import com.kk.trackerkt.data.database.dao.AccountDao
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.database.dao.LocalDao
import com.kk.trackerkt.data.database.dao.UserDao
import com.kk.trackerkt.data.database.entity.AccountEntity
import com.kk.trackerkt.data.database.entity.AlarmEntity
import com.kk.trackerkt.data.database.migration.Migration_1_2
import com.kk.trackerkt.data.database.migration.Migration_2_3
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.UserEntity

/**
 * 通用数据库
 *
 */
@Database(
    entities = arrayOf(
            AccountEntity::class,
            UserEntity::class,
            DeviceEntity::class,
            AlarmEntity::class
    ),
    version = 3
)
/**
 * Registered at database level, so every DAO and entity can use these conversions, including query
 * parameters such as the safe-area list in DeviceDao.
 */
@TypeConverters(
        EntityListConverter::class, WifiConverter::class, LocationConverter::class, WearerConverter::class
)
abstract class CommonDatabase : RoomDatabase() {

    companion object {

        private val TAG = "Data-" + CommonDatabase::class.java.simpleName

        /**
         * 数据库版本升级所需的所有迁移，可阅读[Migration_1_2]，按格式书写新的迁移。
         */
        private val migrations = arrayOf<Migration>(
                Migration_1_2(),
                Migration_2_3()
        )

        /**
         * 创建数据库
         */
        fun createDatabase(context: Context): CommonDatabase {

            withTag(TAG).debug("CommonDatabase is created, name = %s, version = %s", "database", 3)

            // The application context keeps the database from holding an activity. The name and
            // version logged above are literals, so they must be kept equal to the file name
            // passed here and to the annotation's version.
            return Room.databaseBuilder(
                    context.applicationContext,
                    CommonDatabase::class.java,
                    "database"
            ).addMigrations(*migrations)
                    .fallbackToDestructiveMigration()
                    .build()
        }

    }

    abstract val accountDao: AccountDao

    abstract val locationDao: UserDao

    abstract val deviceDao: DeviceDao

    abstract val alarmDao: LocalDao

}
