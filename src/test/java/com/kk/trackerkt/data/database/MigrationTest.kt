/*
 * Checks that a database first written at version 3, then turned back by hand into a version-2
 * file by dropping the device_version column and lowering the user version, reopens through
 * CommonDatabase with its account and device rows intact. The Room database is closed before raw
 * SQLite touches the file, and reopening it afterwards is what runs the 2-to-3 migration.
 */
package com.kk.trackerkt.data.database

import android.database.sqlite.SQLiteDatabase
import com.kk.trackerkt.data.database.entity.AccountEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceWearerEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    @Test
    fun version2DatabaseKeepsItsRowsThroughMigration2To3() {
        val app = RuntimeEnvironment.getApplication()
        // a version-3 database with a logged-in account and its device, turned back into version 2
        CommonDatabase.createDatabase(app).apply {
            runBlocking {
                // The account row is marked logged in, so getLoggedInAccount can find it after the
                // migration.
                accountDao.insertOrUpdateAccount(AccountEntity(7L, "at", "rt", "", true, true, true, 0L))
                deviceDao.insertOrUpdateDevice(DeviceEntity(accountId = 7L, deviceNo = "862810040000017", deviceId = 1001L, deviceVersion = "1.0.1",
                    wearerEntity = DeviceWearerEntity(wearerName = "旺财")))
            }
            // Must be closed before the same file is opened with plain SQLite below.
            close()
        }
        SQLiteDatabase.openDatabase(app.getDatabasePath("database").path, null, SQLiteDatabase.OPEN_READWRITE).apply {
            // Dropping the column and setting the version to 2 make the next CommonDatabase open
            // see an older file and migrate it.
            execSQL("ALTER TABLE device DROP COLUMN device_version")
            version = 2
            close()
        }

        val db = CommonDatabase.createDatabase(app)
        val device = runBlocking { db.deviceDao.getDeviceList(runBlocking { db.accountDao.getLoggedInAccount() }!!.accountId) }.single()
        // The migrated row keeps its number, id and wearer name, while device_version, absent in
        // the version-2 file, must come back as an empty string.
        assertEquals(listOf("862810040000017", 1001L, "旺财", ""),
            listOf(device.deviceNo, device.deviceId, device.wearerEntity?.wearerName, device.deviceVersion))
        db.close()
    }
}
