/*
 * Implements DeviceDao on top of a Room database, keeping one DeviceEntity per row of the device
 * table and reading rows back into that type. Whole-entity writes go through an insert adapter and
 * an update adapter that bind all 22 columns. Single-column updates and deletes use reusable
 * shared statements keyed by account_id with either device_id or device_no. Reads bind a pooled
 * query, map each cursor row field by field, and turn the safe-area, Wi-Fi, location and wearer
 * text columns back into objects through the converter classes. Suspending methods run through
 * CoroutinesRoom or withTransaction, and one method returns LiveData that re-runs its query
 * whenever the device table changes.
 */
package com.kk.trackerkt.data.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.kk.trackerkt.data.database.converter.EntityListConverter;
import com.kk.trackerkt.data.database.converter.LocationConverter;
import com.kk.trackerkt.data.database.converter.WearerConverter;
import com.kk.trackerkt.data.database.converter.WifiConverter;
import com.kk.trackerkt.data.model.DeviceAreaEntity;
import com.kk.trackerkt.data.model.DeviceEntity;
import com.kk.trackerkt.data.model.DeviceWearerEntity;
import com.kk.trackerkt.data.model.GpsEntity;
import com.kk.trackerkt.data.model.WifiEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDaoImpl extends DeviceDao {
  // Database handle shared by every adapter, statement and query in this class; it supplies the
  // transactions, the executors behind CoroutinesRoom and the invalidation tracker that drives the
  // LiveData reader.
  private final RoomDatabase __db;

  // Writes a full DeviceEntity with INSERT OR IGNORE, so a row that conflicts with an existing one
  // is left untouched rather than replaced; this is why insertDevice can report that nothing was
  // written.
  private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

  // Rewrites every column of the row matched by the entity's own account_id and device_id; it
  // never creates a row.
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

  // Each of these shared statements holds one fixed UPDATE or DELETE. A method acquires it, binds
  // its arguments, runs it and releases it so the compiled statement can be handed out again on
  // the next call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateGuardianship;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBeyondSafetyZone;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStepCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSportDuration;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWearer;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOpenedSafeAreaList;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLocation;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConnectedWifi;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDevicesByAccount;

  // Only the SQL text and the binding rules are set up here; no statement is compiled until an
  // adapter or shared statement is first used.
  public DeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous subclass supplies only the SQL and the column binding; statement reuse and
    // execution come from EntityInsertionAdapter.
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // The 22 placeholders follow the column list in order, and bind below fills them as
        // indexes 1 to 22. Adding or reordering a column means changing this list, both bind
        // methods, every SELECT list and every DeviceEntity constructor call together.
        return "INSERT OR IGNORE INTO `device` (`account_id`,`device_no`,`device_id`,`device_type_id`,`active_time`,`bound_time`,`guardianship`,`device_version`,`device_power`,`device_state`,`arrears_state`,`beyond_safety_zone`,`connect_state`,`light_state`,`step_count`,`sport_consume`,`sport_duration`,`opened_safe_area_list`,`connected_wifi`,`current_location`,`wearer_entity`,`location_address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // SQLite parameter indexes start at 1, so index 1 is account_id and index 22 is
        // location_address.
        stmt.bindLong(1, value.getAccountId());
        // A null device number is stored as SQL NULL rather than as text; the readers map a NULL
        // back to null.
        if (value.getDeviceNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceNo());
        }
        stmt.bindLong(3, value.getDeviceId());
        stmt.bindLong(4, value.getDeviceTypeId());
        stmt.bindLong(5, value.getActiveTime());
        stmt.bindLong(6, value.getBoundTime());
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers treat
        // any nonzero value as true.
        _tmp = value.isGuardianship() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getDeviceVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceVersion());
        }
        stmt.bindLong(9, value.getDevicePower());
        stmt.bindLong(10, value.getDeviceState());
        stmt.bindLong(11, value.getArrearsState());
        stmt.bindLong(12, value.getBeyondSafetyZone());
        // The connect_state column is written from getConnectState and read back through
        // _cursorIndexOfDeviceStatus into the same constructor argument.
        stmt.bindLong(13, value.getConnectState());
        stmt.bindLong(14, value.getLightState());
        stmt.bindLong(15, value.getStepCount());
        // sport_consume is the only column bound as a floating-point value; the readers use
        // getDouble for it.
        stmt.bindDouble(16, value.getSportConsume());
        stmt.bindLong(17, value.getSportDuration());
        // Each converter turns its object into text before binding. When a converter returns null
        // the column is set to NULL, and the readers later hand null to the matching parse method.
        final String _tmp_1 = EntityListConverter.serializeEntityList(value.getOpenedSafeAreaList());
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        final String _tmp_2 = WifiConverter.serializeWifi(value.getConnectedWifi());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_2);
        }
        final String _tmp_3 = LocationConverter.serializeLocation(value.getCurrentLocation());
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        final String _tmp_4 = WearerConverter.serializeWearer(value.getWearerEntity());
        if (_tmp_4 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_4);
        }
        if (value.getLocationAddress() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLocationAddress());
        }
      }
    };
    // The update adapter binds the same 22 values as the insert, followed by the two key values
    // used by the WHERE clause.
    this.__updateAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column, the two key columns included, is overwritten, but the WHERE clause uses
        // the same entity's account_id and device_id, so the keys are rewritten with their current
        // values. An entity whose keys match no row changes nothing and raises no error. OR ABORT
        // makes a constraint failure throw and undo this statement.
        return "UPDATE OR ABORT `device` SET `account_id` = ?,`device_no` = ?,`device_id` = ?,`device_type_id` = ?,`active_time` = ?,`bound_time` = ?,`guardianship` = ?,`device_version` = ?,`device_power` = ?,`device_state` = ?,`arrears_state` = ?,`beyond_safety_zone` = ?,`connect_state` = ?,`light_state` = ?,`step_count` = ?,`sport_consume` = ?,`sport_duration` = ?,`opened_safe_area_list` = ?,`connected_wifi` = ?,`current_location` = ?,`wearer_entity` = ?,`location_address` = ? WHERE `account_id` = ? AND `device_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        stmt.bindLong(1, value.getAccountId());
        if (value.getDeviceNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceNo());
        }
        stmt.bindLong(3, value.getDeviceId());
        stmt.bindLong(4, value.getDeviceTypeId());
        stmt.bindLong(5, value.getActiveTime());
        stmt.bindLong(6, value.getBoundTime());
        final int _tmp;
        _tmp = value.isGuardianship() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getDeviceVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDeviceVersion());
        }
        stmt.bindLong(9, value.getDevicePower());
        stmt.bindLong(10, value.getDeviceState());
        stmt.bindLong(11, value.getArrearsState());
        stmt.bindLong(12, value.getBeyondSafetyZone());
        // connect_state is filled from getConnectState here as well, matching the insert.
        stmt.bindLong(13, value.getConnectState());
        stmt.bindLong(14, value.getLightState());
        stmt.bindLong(15, value.getStepCount());
        stmt.bindDouble(16, value.getSportConsume());
        stmt.bindLong(17, value.getSportDuration());
        final String _tmp_1 = EntityListConverter.serializeEntityList(value.getOpenedSafeAreaList());
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        final String _tmp_2 = WifiConverter.serializeWifi(value.getConnectedWifi());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_2);
        }
        final String _tmp_3 = LocationConverter.serializeLocation(value.getCurrentLocation());
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        final String _tmp_4 = WearerConverter.serializeWearer(value.getWearerEntity());
        if (_tmp_4 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_4);
        }
        if (value.getLocationAddress() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getLocationAddress());
        }
        // Indexes 23 and 24 fill the WHERE clause. Example: an entity with account 7 and device 42
        // binds 7 at both 1 and 23 and 42 at both 3 and 24, so only the row keyed (7, 42) is
        // updated.
        stmt.bindLong(23, value.getAccountId());
        stmt.bindLong(24, value.getDeviceId());
      }
    };
    // This and the following single-column updates bind the new value first, then account_id, then
    // the device key, matching their placeholders from left to right.
    this.__preparedStmtOfUpdateGuardianship = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device SET guardianship = ? WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBeyondSafetyZone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device SET beyond_safety_zone = ? WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStepCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device SET step_count = ? WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSportDuration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the other single-column updates, this one finds the row by device_no rather than
        // device_id.
        final String _query = "UPDATE device SET sport_duration = ? WHERE account_id = ? AND device_no = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWearer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device SET wearer_entity = ? WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOpenedSafeAreaList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device SET opened_safe_area_list = ? WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // location_address is cleared in the same statement that replaces the location, so the row
        // never pairs the new location with the address stored before it.
        final String _query = "UPDATE device SET current_location = ?, location_address = null WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConnectedWifi = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE device SET connected_wifi = ? WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows matching both keys; the statement below removes every row of an
        // account.
        final String _query = "DELETE FROM device WHERE account_id = ? AND device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDevicesByAccount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device WHERE account_id = ?";
        return _query;
      }
    };
  }

  // Returns the SQLite row id of the new row, or -1 when INSERT OR IGNORE skipped the row because
  // of a conflict, so a caller can tell whether anything was written.
  @Override
  public Object insertDevice(final DeviceEntity device,
      final Continuation<? super Long> $completion) {
    // The true flag makes CoroutinesRoom run the callable as a write on Room's transaction
    // executor; the calling coroutine suspends until the callable returns or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back. endTransaction has to run on every path, or the
        // transaction would be left open.
        __db.beginTransaction();
        try {
          // insertAndReturnId acquires the adapter's shared statement, binds the entity through
          // bind above, executes it and releases the statement before returning the row id.
          final Long _result = __insertionAdapterOfDeviceEntity.insertAndReturnId(device);
          // Marking success before returning is what lets endTransaction commit; without it the
          // insert would be rolled back even though it did not fail.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public Object insertOrUpdateDevice(final DeviceEntity device, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // DeviceDaoImpl.super runs DeviceDao's own body of this method with the transaction's
        // continuation, so the DAO calls it makes join the transaction opened by withTransaction,
        // and an exception from any of them rolls back all of their writes.
        return DeviceDaoImpl.super.insertOrUpdateDevice(device, __cont);
      }
    }, $completion);
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public Object insertOrUpdateDeviceListAfterDelete(final long accountId, final List<DeviceEntity> devices,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // accountId and devices pass through unchanged to the base body, so every write it
        // performs for that account commits together or not at all.
        return DeviceDaoImpl.super.insertOrUpdateDeviceListAfterDelete(accountId, devices, __cont);
      }
    }, $completion);
  }

  // Updates the stored row whose keys equal the entity's account_id and device_id; when no such
  // row exists the call completes with no effect, since the row count is discarded.
  @Override
  public Object updateDevice(final DeviceEntity device, final Continuation<? super Unit> $completion) {
    // Same transaction pattern as insertDevice, but the result is Unit because no row count or id
    // is returned.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity into the shared update statement and executes it once; the
          // count of changed rows it returns is not used.
          __updateAdapterOfDeviceEntity.handle(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Stores the boolean as 1 or 0 in the row matching both keys; a missing row is not an error, the
  // update simply changes nothing.
  @Override
  public Object updateGuardianship(final long accountId, final long deviceId,
      final boolean guardianship, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens. Releasing it in the
        // finally block returns it whether the update succeeds or throws, so the shared compiled
        // statement can be handed out again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGuardianship.acquire();
        // _argIndex walks the three placeholders in order: 1 is the new value, 2 is account_id and
        // 3 is device_id.
        int _argIndex = 1;
        final int _tmp = guardianship ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        // Each single-column write opens its own transaction. Run alone it commits at once; run
        // inside an outer transaction such as the one from withTransaction it commits only with
        // that outer one.
        __db.beginTransaction();
        try {
          // executeUpdateDelete reports how many rows changed, but the count is dropped, so a
          // caller cannot tell a missing row from a successful update.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction comes before release, so the statement is handed back only after the
          // transaction that used it has finished.
          __db.endTransaction();
          __preparedStmtOfUpdateGuardianship.release(_stmt);
        }
      }
    }, $completion);
  }

  // beyond_safety_zone is an integer column read back with getInt. This method writes only 1 for
  // true or 0 for false into it, while full inserts and updates bind whatever integer the entity's
  // getter returns.
  @Override
  public Object updateBeyondSafetyZone(final long accountId, final long deviceId,
      final boolean beyondSafetyZone, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBeyondSafetyZone.acquire();
        int _argIndex = 1;
        final int _tmp = beyondSafetyZone ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateBeyondSafetyZone.release(_stmt);
        }
      }
    }, $completion);
  }

  // The int step count is widened to long for binding and stored as given; there is no range
  // check, so a negative value is written unchanged.
  @Override
  public Object updateStepCount(final long accountId, final long deviceId, final int stepCount,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStepCount.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, stepCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateStepCount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Matches the row by device_no. When deviceNo is null the placeholder gets NULL, and device_no =
  // NULL is never true in SQL, so no row is updated and no error is raised.
  @Override
  public Object updateSportDuration(final long accountId, final String deviceNo,
      final long sportDuration, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSportDuration.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sportDuration);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        if (deviceNo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, deviceNo);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateSportDuration.release(_stmt);
        }
      }
    }, $completion);
  }

  // The wearer is serialized through WearerConverter before binding, in the same form the full
  // insert and update use, so getWearer and the full readers can parse it back.
  @Override
  public Object updateWearer(final long accountId, final long deviceId,
      final DeviceWearerEntity wearer, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWearer.acquire();
        int _argIndex = 1;
        // A null result from the converter stores SQL NULL in wearer_entity.
        final String _tmp = WearerConverter.serializeWearer(wearer);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateWearer.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces the whole stored safe-area list with the serialized form of the given list; nothing
  // is merged with the previous contents.
  @Override
  public Object updateOpenedSafeAreaList(final long accountId, final long deviceId,
      final List<DeviceAreaEntity> openedSafeAreaList, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOpenedSafeAreaList.acquire();
        int _argIndex = 1;
        // The list goes straight to the converter; whether the column ends up NULL depends on what
        // serializeEntityList returns for the given value.
        final String _tmp = EntityListConverter.serializeEntityList(openedSafeAreaList);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateOpenedSafeAreaList.release(_stmt);
        }
      }
    }, $completion);
  }

  // Example: a row holding location A with address X ends up with location B and a null address
  // after this call, and getDevice then returns B with a null locationAddress until a full insert
  // or update writes an address.
  @Override
  public Object updateLocation(final long accountId, final long deviceId,
      final GpsEntity location, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocation.acquire();
        int _argIndex = 1;
        final String _tmp = LocationConverter.serializeLocation(location);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateLocation.release(_stmt);
        }
      }
    }, $completion);
  }

  // Overwrites connected_wifi with WifiConverter's text for the given object; getConnectedWifi
  // later returns that text without parsing it.
  @Override
  public Object updateConnectedWifi(final long accountId, final long deviceId,
      final WifiEntity wifi, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConnectedWifi.acquire();
        int _argIndex = 1;
        final String _tmp = WifiConverter.serializeWifi(wifi);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateConnectedWifi.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the row matching both keys; deleting a row that does not exist finishes normally.
  @Override
  public Object deleteDevice(final long accountId, final long deviceId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Only two placeholders here: account_id at 1 and device_id at 2.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevice.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, accountId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, deviceId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteDevice.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every device row stored for the account in one statement and one transaction, leaving
  // other accounts' rows in place.
  @Override
  public Object deleteDevicesByAccount(final long accountId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevicesByAccount.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, accountId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteDevicesByAccount.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one device by account and device id and rebuilds it as a DeviceEntity, or returns
  // null when no row matches.
  @Override
  public Object getDevice(final long accountId, final long deviceId,
      final Continuation<? super DeviceEntity> $completion) {
    // Each column is aliased to its own name so the getColumnIndexOrThrow lookups below find it by
    // that name.
    final String _sql = "SELECT `device`.`account_id` AS `account_id`, `device`.`device_no` AS `device_no`, `device`.`device_id` AS `device_id`, `device`.`device_type_id` AS `device_type_id`, `device`.`active_time` AS `active_time`, `device`.`bound_time` AS `bound_time`, `device`.`guardianship` AS `guardianship`, `device`.`device_version` AS `device_version`, `device`.`device_power` AS `device_power`, `device`.`device_state` AS `device_state`, `device`.`arrears_state` AS `arrears_state`, `device`.`beyond_safety_zone` AS `beyond_safety_zone`, `device`.`connect_state` AS `connect_state`, `device`.`light_state` AS `light_state`, `device`.`step_count` AS `step_count`, `device`.`sport_consume` AS `sport_consume`, `device`.`sport_duration` AS `sport_duration`, `device`.`opened_safe_area_list` AS `opened_safe_area_list`, `device`.`connected_wifi` AS `connected_wifi`, `device`.`current_location` AS `current_location`, `device`.`wearer_entity` AS `wearer_entity`, `device`.`location_address` AS `location_address` FROM device WHERE account_id = ? AND device_id = ?";
    // The query object comes from a shared pool sized for two arguments. It is bound here on the
    // calling thread and must be released exactly once, which the finally block in call does after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, deviceId);
    // false means this read is not wrapped in a transaction; it still runs off the calling
    // coroutine, which suspends until the result is ready.
    return CoroutinesRoom.execute(__db, false, new Callable<DeviceEntity>() {
      @Override
      public DeviceEntity call() throws Exception {
        // The false flag keeps the cursor as returned instead of copying it, which is why it must
        // be closed in the finally block; the null argument means no cancellation signal is
        // attached.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query; a renamed or missing column
          // makes getColumnIndexOrThrow throw before any row is read.
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfDeviceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "device_no");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type_id");
          final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time");
          final int _cursorIndexOfBoundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_time");
          final int _cursorIndexOfGuardianship = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianship");
          final int _cursorIndexOfDeviceVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_version");
          final int _cursorIndexOfDevicePower = CursorUtil.getColumnIndexOrThrow(_cursor, "device_power");
          final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
          final int _cursorIndexOfArrearsState = CursorUtil.getColumnIndexOrThrow(_cursor, "arrears_state");
          final int _cursorIndexOfBeyondSafetyZone = CursorUtil.getColumnIndexOrThrow(_cursor, "beyond_safety_zone");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connect_state");
          final int _cursorIndexOfLightState = CursorUtil.getColumnIndexOrThrow(_cursor, "light_state");
          final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
          final int _cursorIndexOfSportConsume = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_consume");
          final int _cursorIndexOfSportDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_duration");
          final int _cursorIndexOfOpenedSafeAreaList = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_safe_area_list");
          final int _cursorIndexOfConnectedWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_wifi");
          final int _cursorIndexOfCurrentLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "current_location");
          final int _cursorIndexOfWearerEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "wearer_entity");
          final int _cursorIndexOfLocationAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address");
          final DeviceEntity _result;
          // Only the first matching row is read; any further rows are ignored, and an empty result
          // leaves _result null.
          if (_cursor.moveToFirst()) {
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpDeviceNo;
            // Nullable text columns are checked with isNull first so a stored NULL reaches the
            // entity as null.
            if (_cursor.isNull(_cursorIndexOfDeviceNo)) {
              _tmpDeviceNo = null;
            } else {
              _tmpDeviceNo = _cursor.getString(_cursorIndexOfDeviceNo);
            }
            final long _tmpDeviceId;
            _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            final long _tmpActiveTime;
            _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
            final long _tmpBoundTime;
            _tmpBoundTime = _cursor.getLong(_cursorIndexOfBoundTime);
            final boolean _tmpGuardianship;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfGuardianship);
            // Any nonzero value counts as true, so a stored 2 would read as true, while 0 reads as
            // false.
            _tmpGuardianship = _tmp != 0;
            final String _tmpDeviceVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceVersion)) {
              _tmpDeviceVersion = null;
            } else {
              _tmpDeviceVersion = _cursor.getString(_cursorIndexOfDeviceVersion);
            }
            final int _tmpDevicePower;
            _tmpDevicePower = _cursor.getInt(_cursorIndexOfDevicePower);
            final int _tmpDeviceState;
            _tmpDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
            final int _tmpArrearsState;
            _tmpArrearsState = _cursor.getInt(_cursorIndexOfArrearsState);
            final int _tmpBeyondSafetyZone;
            _tmpBeyondSafetyZone = _cursor.getInt(_cursorIndexOfBeyondSafetyZone);
            final int _tmpDeviceStatus;
            _tmpDeviceStatus = _cursor.getInt(_cursorIndexOfDeviceStatus);
            final int _tmpLightState;
            _tmpLightState = _cursor.getInt(_cursorIndexOfLightState);
            final int _tmpStepCount;
            _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
            final double _tmpSportConsume;
            _tmpSportConsume = _cursor.getDouble(_cursorIndexOfSportConsume);
            final long _tmpSportDuration;
            _tmpSportDuration = _cursor.getLong(_cursorIndexOfSportDuration);
            final List<DeviceAreaEntity> _tmpOpenedSafeAreaList;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfOpenedSafeAreaList)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfOpenedSafeAreaList);
            }
            // The stored text, or null for a NULL column, is handed to the converter; what comes
            // back for null is decided by EntityListConverter.
            _tmpOpenedSafeAreaList = EntityListConverter.parseEntityList(_tmp_1);
            final WifiEntity _tmpConnectedWifi;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfConnectedWifi)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfConnectedWifi);
            }
            _tmpConnectedWifi = WifiConverter.parseWifi(_tmp_2);
            final GpsEntity _tmpCurrentLocation;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentLocation)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentLocation);
            }
            _tmpCurrentLocation = LocationConverter.parseLocation(_tmp_3);
            final DeviceWearerEntity _tmpWearerEntity;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfWearerEntity)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfWearerEntity);
            }
            _tmpWearerEntity = WearerConverter.parseWearer(_tmp_4);
            final String _tmpLocationAddress;
            if (_cursor.isNull(_cursorIndexOfLocationAddress)) {
              _tmpLocationAddress = null;
            } else {
              _tmpLocationAddress = _cursor.getString(_cursorIndexOfLocationAddress);
            }
            // Arguments follow the column order of the SELECT list; the value read from
            // connect_state goes into the thirteenth position.
            _result = new DeviceEntity(_tmpAccountId,_tmpDeviceNo,_tmpDeviceId,_tmpDeviceTypeId,_tmpActiveTime,_tmpBoundTime,_tmpGuardianship,_tmpDeviceVersion,_tmpDevicePower,_tmpDeviceState,_tmpArrearsState,_tmpBeyondSafetyZone,_tmpDeviceStatus,_tmpLightState,_tmpStepCount,_tmpSportConsume,_tmpSportDuration,_tmpOpenedSafeAreaList,_tmpConnectedWifi,_tmpCurrentLocation,_tmpWearerEntity,_tmpLocationAddress);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, so the pooled query goes back only
          // after every read from it is done.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same mapping as getDevice, but the row is found by device_no; a null deviceNo binds NULL and
  // therefore matches no row, so the result is null.
  @Override
  public Object getDeviceByNo(final long accountId, final String deviceNo,
      final Continuation<? super DeviceEntity> $completion) {
    final String _sql = "SELECT `device`.`account_id` AS `account_id`, `device`.`device_no` AS `device_no`, `device`.`device_id` AS `device_id`, `device`.`device_type_id` AS `device_type_id`, `device`.`active_time` AS `active_time`, `device`.`bound_time` AS `bound_time`, `device`.`guardianship` AS `guardianship`, `device`.`device_version` AS `device_version`, `device`.`device_power` AS `device_power`, `device`.`device_state` AS `device_state`, `device`.`arrears_state` AS `arrears_state`, `device`.`beyond_safety_zone` AS `beyond_safety_zone`, `device`.`connect_state` AS `connect_state`, `device`.`light_state` AS `light_state`, `device`.`step_count` AS `step_count`, `device`.`sport_consume` AS `sport_consume`, `device`.`sport_duration` AS `sport_duration`, `device`.`opened_safe_area_list` AS `opened_safe_area_list`, `device`.`connected_wifi` AS `connected_wifi`, `device`.`current_location` AS `current_location`, `device`.`wearer_entity` AS `wearer_entity`, `device`.`location_address` AS `location_address` FROM device WHERE account_id = ? AND device_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    if (deviceNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceNo);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<DeviceEntity>() {
      @Override
      public DeviceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfDeviceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "device_no");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type_id");
          final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time");
          final int _cursorIndexOfBoundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_time");
          final int _cursorIndexOfGuardianship = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianship");
          final int _cursorIndexOfDeviceVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_version");
          final int _cursorIndexOfDevicePower = CursorUtil.getColumnIndexOrThrow(_cursor, "device_power");
          final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
          final int _cursorIndexOfArrearsState = CursorUtil.getColumnIndexOrThrow(_cursor, "arrears_state");
          final int _cursorIndexOfBeyondSafetyZone = CursorUtil.getColumnIndexOrThrow(_cursor, "beyond_safety_zone");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connect_state");
          final int _cursorIndexOfLightState = CursorUtil.getColumnIndexOrThrow(_cursor, "light_state");
          final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
          final int _cursorIndexOfSportConsume = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_consume");
          final int _cursorIndexOfSportDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_duration");
          final int _cursorIndexOfOpenedSafeAreaList = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_safe_area_list");
          final int _cursorIndexOfConnectedWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_wifi");
          final int _cursorIndexOfCurrentLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "current_location");
          final int _cursorIndexOfWearerEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "wearer_entity");
          final int _cursorIndexOfLocationAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address");
          final DeviceEntity _result;
          // If several rows share the same account and device number, only the first one the query
          // returns is mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpDeviceNo;
            if (_cursor.isNull(_cursorIndexOfDeviceNo)) {
              _tmpDeviceNo = null;
            } else {
              _tmpDeviceNo = _cursor.getString(_cursorIndexOfDeviceNo);
            }
            final long _tmpDeviceId;
            _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            final long _tmpActiveTime;
            _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
            final long _tmpBoundTime;
            _tmpBoundTime = _cursor.getLong(_cursorIndexOfBoundTime);
            final boolean _tmpGuardianship;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfGuardianship);
            _tmpGuardianship = _tmp != 0;
            final String _tmpDeviceVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceVersion)) {
              _tmpDeviceVersion = null;
            } else {
              _tmpDeviceVersion = _cursor.getString(_cursorIndexOfDeviceVersion);
            }
            final int _tmpDevicePower;
            _tmpDevicePower = _cursor.getInt(_cursorIndexOfDevicePower);
            final int _tmpDeviceState;
            _tmpDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
            final int _tmpArrearsState;
            _tmpArrearsState = _cursor.getInt(_cursorIndexOfArrearsState);
            final int _tmpBeyondSafetyZone;
            _tmpBeyondSafetyZone = _cursor.getInt(_cursorIndexOfBeyondSafetyZone);
            final int _tmpDeviceStatus;
            _tmpDeviceStatus = _cursor.getInt(_cursorIndexOfDeviceStatus);
            final int _tmpLightState;
            _tmpLightState = _cursor.getInt(_cursorIndexOfLightState);
            final int _tmpStepCount;
            _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
            final double _tmpSportConsume;
            _tmpSportConsume = _cursor.getDouble(_cursorIndexOfSportConsume);
            final long _tmpSportDuration;
            _tmpSportDuration = _cursor.getLong(_cursorIndexOfSportDuration);
            final List<DeviceAreaEntity> _tmpOpenedSafeAreaList;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfOpenedSafeAreaList)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfOpenedSafeAreaList);
            }
            _tmpOpenedSafeAreaList = EntityListConverter.parseEntityList(_tmp_1);
            final WifiEntity _tmpConnectedWifi;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfConnectedWifi)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfConnectedWifi);
            }
            _tmpConnectedWifi = WifiConverter.parseWifi(_tmp_2);
            final GpsEntity _tmpCurrentLocation;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentLocation)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentLocation);
            }
            _tmpCurrentLocation = LocationConverter.parseLocation(_tmp_3);
            final DeviceWearerEntity _tmpWearerEntity;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfWearerEntity)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfWearerEntity);
            }
            _tmpWearerEntity = WearerConverter.parseWearer(_tmp_4);
            final String _tmpLocationAddress;
            if (_cursor.isNull(_cursorIndexOfLocationAddress)) {
              _tmpLocationAddress = null;
            } else {
              _tmpLocationAddress = _cursor.getString(_cursorIndexOfLocationAddress);
            }
            _result = new DeviceEntity(_tmpAccountId,_tmpDeviceNo,_tmpDeviceId,_tmpDeviceTypeId,_tmpActiveTime,_tmpBoundTime,_tmpGuardianship,_tmpDeviceVersion,_tmpDevicePower,_tmpDeviceState,_tmpArrearsState,_tmpBeyondSafetyZone,_tmpDeviceStatus,_tmpLightState,_tmpStepCount,_tmpSportConsume,_tmpSportDuration,_tmpOpenedSafeAreaList,_tmpConnectedWifi,_tmpCurrentLocation,_tmpWearerEntity,_tmpLocationAddress);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns only the device_id of the first row matching the account and device number, boxed so
  // that no match can be reported as null.
  @Override
  public Object getDeviceIdByNo(final long accountId, final String deviceNo,
      final Continuation<? super Long> $completion) {
    final String _sql = "SELECT device_id FROM device WHERE account_id = ? AND device_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    if (deviceNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceNo);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            // Column 0 is the single selected column; a NULL there also yields null, so a caller
            // cannot tell it apart from a missing row.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns LiveData that runs the account's list query while observed and again whenever a write
  // invalidates the device table; the method itself neither suspends nor queries.
  @Override
  public LiveData<List<DeviceEntity>> getDeviceListLive(final long accountId) {
    final String _sql = "SELECT `device`.`account_id` AS `account_id`, `device`.`device_no` AS `device_no`, `device`.`device_id` AS `device_id`, `device`.`device_type_id` AS `device_type_id`, `device`.`active_time` AS `active_time`, `device`.`bound_time` AS `bound_time`, `device`.`guardianship` AS `guardianship`, `device`.`device_version` AS `device_version`, `device`.`device_power` AS `device_power`, `device`.`device_state` AS `device_state`, `device`.`arrears_state` AS `arrears_state`, `device`.`beyond_safety_zone` AS `beyond_safety_zone`, `device`.`connect_state` AS `connect_state`, `device`.`light_state` AS `light_state`, `device`.`step_count` AS `step_count`, `device`.`sport_consume` AS `sport_consume`, `device`.`sport_duration` AS `sport_duration`, `device`.`opened_safe_area_list` AS `opened_safe_area_list`, `device`.`connected_wifi` AS `connected_wifi`, `device`.`current_location` AS `current_location`, `device`.`wearer_entity` AS `wearer_entity`, `device`.`location_address` AS `location_address` FROM device WHERE account_id = ?";
    // Unlike the suspending reads, this pooled query is not released after each run, because the
    // LiveData re-runs the same bound query on every change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    // Only the device table is watched, and false means each re-run is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"device"}, false, new Callable<List<DeviceEntity>>() {
      @Override
      public List<DeviceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfDeviceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "device_no");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type_id");
          final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time");
          final int _cursorIndexOfBoundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_time");
          final int _cursorIndexOfGuardianship = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianship");
          final int _cursorIndexOfDeviceVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_version");
          final int _cursorIndexOfDevicePower = CursorUtil.getColumnIndexOrThrow(_cursor, "device_power");
          final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
          final int _cursorIndexOfArrearsState = CursorUtil.getColumnIndexOrThrow(_cursor, "arrears_state");
          final int _cursorIndexOfBeyondSafetyZone = CursorUtil.getColumnIndexOrThrow(_cursor, "beyond_safety_zone");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connect_state");
          final int _cursorIndexOfLightState = CursorUtil.getColumnIndexOrThrow(_cursor, "light_state");
          final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
          final int _cursorIndexOfSportConsume = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_consume");
          final int _cursorIndexOfSportDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_duration");
          final int _cursorIndexOfOpenedSafeAreaList = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_safe_area_list");
          final int _cursorIndexOfConnectedWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_wifi");
          final int _cursorIndexOfCurrentLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "current_location");
          final int _cursorIndexOfWearerEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "wearer_entity");
          final int _cursorIndexOfLocationAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address");
          // The list is presized to the row count; an account with no rows yields an empty list,
          // never null.
          final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once in the order
          // SQLite returns them; no ORDER BY is given, so that order is not fixed.
          while (_cursor.moveToNext()) {
            final DeviceEntity _item;
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpDeviceNo;
            if (_cursor.isNull(_cursorIndexOfDeviceNo)) {
              _tmpDeviceNo = null;
            } else {
              _tmpDeviceNo = _cursor.getString(_cursorIndexOfDeviceNo);
            }
            final long _tmpDeviceId;
            _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            final long _tmpActiveTime;
            _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
            final long _tmpBoundTime;
            _tmpBoundTime = _cursor.getLong(_cursorIndexOfBoundTime);
            final boolean _tmpGuardianship;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfGuardianship);
            _tmpGuardianship = _tmp != 0;
            final String _tmpDeviceVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceVersion)) {
              _tmpDeviceVersion = null;
            } else {
              _tmpDeviceVersion = _cursor.getString(_cursorIndexOfDeviceVersion);
            }
            final int _tmpDevicePower;
            _tmpDevicePower = _cursor.getInt(_cursorIndexOfDevicePower);
            final int _tmpDeviceState;
            _tmpDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
            final int _tmpArrearsState;
            _tmpArrearsState = _cursor.getInt(_cursorIndexOfArrearsState);
            final int _tmpBeyondSafetyZone;
            _tmpBeyondSafetyZone = _cursor.getInt(_cursorIndexOfBeyondSafetyZone);
            final int _tmpDeviceStatus;
            _tmpDeviceStatus = _cursor.getInt(_cursorIndexOfDeviceStatus);
            final int _tmpLightState;
            _tmpLightState = _cursor.getInt(_cursorIndexOfLightState);
            final int _tmpStepCount;
            _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
            final double _tmpSportConsume;
            _tmpSportConsume = _cursor.getDouble(_cursorIndexOfSportConsume);
            final long _tmpSportDuration;
            _tmpSportDuration = _cursor.getLong(_cursorIndexOfSportDuration);
            final List<DeviceAreaEntity> _tmpOpenedSafeAreaList;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfOpenedSafeAreaList)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfOpenedSafeAreaList);
            }
            _tmpOpenedSafeAreaList = EntityListConverter.parseEntityList(_tmp_1);
            final WifiEntity _tmpConnectedWifi;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfConnectedWifi)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfConnectedWifi);
            }
            _tmpConnectedWifi = WifiConverter.parseWifi(_tmp_2);
            final GpsEntity _tmpCurrentLocation;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentLocation)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentLocation);
            }
            _tmpCurrentLocation = LocationConverter.parseLocation(_tmp_3);
            final DeviceWearerEntity _tmpWearerEntity;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfWearerEntity)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfWearerEntity);
            }
            _tmpWearerEntity = WearerConverter.parseWearer(_tmp_4);
            final String _tmpLocationAddress;
            if (_cursor.isNull(_cursorIndexOfLocationAddress)) {
              _tmpLocationAddress = null;
            } else {
              _tmpLocationAddress = _cursor.getString(_cursorIndexOfLocationAddress);
            }
            _item = new DeviceEntity(_tmpAccountId,_tmpDeviceNo,_tmpDeviceId,_tmpDeviceTypeId,_tmpActiveTime,_tmpBoundTime,_tmpGuardianship,_tmpDeviceVersion,_tmpDevicePower,_tmpDeviceState,_tmpArrearsState,_tmpBeyondSafetyZone,_tmpDeviceStatus,_tmpLightState,_tmpStepCount,_tmpSportConsume,_tmpSportDuration,_tmpOpenedSafeAreaList,_tmpConnectedWifi,_tmpCurrentLocation,_tmpWearerEntity,_tmpLocationAddress);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query stays bound for the next re-run.
          _cursor.close();
        }
      }

      // The pooled query is given back only when this callable is finalized by the garbage
      // collector, after the LiveData holding it is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot form of getDeviceListLive: same query and mapping, but it runs once, suspends the
  // caller and releases the pooled query when done.
  @Override
  public Object getDeviceList(final long accountId,
      final Continuation<? super List<DeviceEntity>> $completion) {
    final String _sql = "SELECT `device`.`account_id` AS `account_id`, `device`.`device_no` AS `device_no`, `device`.`device_id` AS `device_id`, `device`.`device_type_id` AS `device_type_id`, `device`.`active_time` AS `active_time`, `device`.`bound_time` AS `bound_time`, `device`.`guardianship` AS `guardianship`, `device`.`device_version` AS `device_version`, `device`.`device_power` AS `device_power`, `device`.`device_state` AS `device_state`, `device`.`arrears_state` AS `arrears_state`, `device`.`beyond_safety_zone` AS `beyond_safety_zone`, `device`.`connect_state` AS `connect_state`, `device`.`light_state` AS `light_state`, `device`.`step_count` AS `step_count`, `device`.`sport_consume` AS `sport_consume`, `device`.`sport_duration` AS `sport_duration`, `device`.`opened_safe_area_list` AS `opened_safe_area_list`, `device`.`connected_wifi` AS `connected_wifi`, `device`.`current_location` AS `current_location`, `device`.`wearer_entity` AS `wearer_entity`, `device`.`location_address` AS `location_address` FROM device WHERE account_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    return CoroutinesRoom.execute(__db, false, new Callable<List<DeviceEntity>>() {
      @Override
      public List<DeviceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfDeviceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "device_no");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
          final int _cursorIndexOfDeviceTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type_id");
          final int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time");
          final int _cursorIndexOfBoundTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_time");
          final int _cursorIndexOfGuardianship = CursorUtil.getColumnIndexOrThrow(_cursor, "guardianship");
          final int _cursorIndexOfDeviceVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "device_version");
          final int _cursorIndexOfDevicePower = CursorUtil.getColumnIndexOrThrow(_cursor, "device_power");
          final int _cursorIndexOfDeviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "device_state");
          final int _cursorIndexOfArrearsState = CursorUtil.getColumnIndexOrThrow(_cursor, "arrears_state");
          final int _cursorIndexOfBeyondSafetyZone = CursorUtil.getColumnIndexOrThrow(_cursor, "beyond_safety_zone");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connect_state");
          final int _cursorIndexOfLightState = CursorUtil.getColumnIndexOrThrow(_cursor, "light_state");
          final int _cursorIndexOfStepCount = CursorUtil.getColumnIndexOrThrow(_cursor, "step_count");
          final int _cursorIndexOfSportConsume = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_consume");
          final int _cursorIndexOfSportDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_duration");
          final int _cursorIndexOfOpenedSafeAreaList = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_safe_area_list");
          final int _cursorIndexOfConnectedWifi = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_wifi");
          final int _cursorIndexOfCurrentLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "current_location");
          final int _cursorIndexOfWearerEntity = CursorUtil.getColumnIndexOrThrow(_cursor, "wearer_entity");
          final int _cursorIndexOfLocationAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address");
          final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DeviceEntity _item;
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            final String _tmpDeviceNo;
            if (_cursor.isNull(_cursorIndexOfDeviceNo)) {
              _tmpDeviceNo = null;
            } else {
              _tmpDeviceNo = _cursor.getString(_cursorIndexOfDeviceNo);
            }
            final long _tmpDeviceId;
            _tmpDeviceId = _cursor.getLong(_cursorIndexOfDeviceId);
            final long _tmpDeviceTypeId;
            _tmpDeviceTypeId = _cursor.getLong(_cursorIndexOfDeviceTypeId);
            final long _tmpActiveTime;
            _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
            final long _tmpBoundTime;
            _tmpBoundTime = _cursor.getLong(_cursorIndexOfBoundTime);
            final boolean _tmpGuardianship;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfGuardianship);
            _tmpGuardianship = _tmp != 0;
            final String _tmpDeviceVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceVersion)) {
              _tmpDeviceVersion = null;
            } else {
              _tmpDeviceVersion = _cursor.getString(_cursorIndexOfDeviceVersion);
            }
            final int _tmpDevicePower;
            _tmpDevicePower = _cursor.getInt(_cursorIndexOfDevicePower);
            final int _tmpDeviceState;
            _tmpDeviceState = _cursor.getInt(_cursorIndexOfDeviceState);
            final int _tmpArrearsState;
            _tmpArrearsState = _cursor.getInt(_cursorIndexOfArrearsState);
            final int _tmpBeyondSafetyZone;
            _tmpBeyondSafetyZone = _cursor.getInt(_cursorIndexOfBeyondSafetyZone);
            final int _tmpDeviceStatus;
            _tmpDeviceStatus = _cursor.getInt(_cursorIndexOfDeviceStatus);
            final int _tmpLightState;
            _tmpLightState = _cursor.getInt(_cursorIndexOfLightState);
            final int _tmpStepCount;
            _tmpStepCount = _cursor.getInt(_cursorIndexOfStepCount);
            final double _tmpSportConsume;
            _tmpSportConsume = _cursor.getDouble(_cursorIndexOfSportConsume);
            final long _tmpSportDuration;
            _tmpSportDuration = _cursor.getLong(_cursorIndexOfSportDuration);
            final List<DeviceAreaEntity> _tmpOpenedSafeAreaList;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfOpenedSafeAreaList)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfOpenedSafeAreaList);
            }
            _tmpOpenedSafeAreaList = EntityListConverter.parseEntityList(_tmp_1);
            final WifiEntity _tmpConnectedWifi;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfConnectedWifi)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfConnectedWifi);
            }
            _tmpConnectedWifi = WifiConverter.parseWifi(_tmp_2);
            final GpsEntity _tmpCurrentLocation;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCurrentLocation)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfCurrentLocation);
            }
            _tmpCurrentLocation = LocationConverter.parseLocation(_tmp_3);
            final DeviceWearerEntity _tmpWearerEntity;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfWearerEntity)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfWearerEntity);
            }
            _tmpWearerEntity = WearerConverter.parseWearer(_tmp_4);
            final String _tmpLocationAddress;
            if (_cursor.isNull(_cursorIndexOfLocationAddress)) {
              _tmpLocationAddress = null;
            } else {
              _tmpLocationAddress = _cursor.getString(_cursorIndexOfLocationAddress);
            }
            _item = new DeviceEntity(_tmpAccountId,_tmpDeviceNo,_tmpDeviceId,_tmpDeviceTypeId,_tmpActiveTime,_tmpBoundTime,_tmpGuardianship,_tmpDeviceVersion,_tmpDevicePower,_tmpDeviceState,_tmpArrearsState,_tmpBeyondSafetyZone,_tmpDeviceStatus,_tmpLightState,_tmpStepCount,_tmpSportConsume,_tmpSportDuration,_tmpOpenedSafeAreaList,_tmpConnectedWifi,_tmpCurrentLocation,_tmpWearerEntity,_tmpLocationAddress);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here because this query runs only once, in contrast to the LiveData reader
          // that keeps its query for re-runs.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the stored safe-area text as is, without passing it through EntityListConverter; null
  // covers both a missing row and a NULL column.
  @Override
  public Object getOpenedSafeAreaListJson(final long accountId, final long deviceId,
      final Continuation<? super String> $completion) {
    final String _sql = "SELECT opened_safe_area_list FROM device WHERE account_id = ? AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, deviceId);
    return CoroutinesRoom.execute(__db, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads only the wearer_entity column and parses it through WearerConverter, rather than
  // rebuilding the whole entity.
  @Override
  public Object getWearer(final long accountId, final long deviceId,
      final Continuation<? super DeviceWearerEntity> $completion) {
    final String _sql = "SELECT wearer_entity FROM device WHERE account_id = ? AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, deviceId);
    return CoroutinesRoom.execute(__db, false, new Callable<DeviceWearerEntity>() {
      @Override
      public DeviceWearerEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final DeviceWearerEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(0);
            }
            // Parsing happens only when a row exists; with no matching row the result is null
            // without calling the converter.
            _result = WearerConverter.parseWearer(_tmp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the raw connected_wifi text, not a WifiEntity; a caller parses it if it needs the
  // object, and gets null for a missing row or a NULL column.
  @Override
  public Object getConnectedWifi(final long accountId, final long deviceId,
      final Continuation<? super String> $completion) {
    final String _sql = "SELECT connected_wifi FROM device WHERE account_id = ? AND device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, accountId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, deviceId);
    return CoroutinesRoom.execute(__db, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
