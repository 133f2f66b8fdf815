/*
 * Room database implementation for four tables: MSDeviceInfo, MSLocalCfgInfo,
 * MSFunctionEnteredStatus and MSAppInfo. createOpenHelper builds a RoomOpenHelper delegate that
 * creates, drops and validates these tables, then passes the resulting callback to the
 * configuration's open-helper factory. createInvalidationTracker lists the same four tables, and
 * clearAllTables empties them. Each table has one lazily created DAO, handed out by an accessor
 * and bound to this database instance. A table added here must be added consistently to
 * createAllTables, dropAllTables, validateMigration, the invalidation tracker and clearAllTables.
 */
package com.ys7.mobilesensor.datamng;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class MSDatabase_Impl extends MSDatabase {
  /**
   * These DAO fields are volatile so that the lock-free first read in each accessor sees a fully
   * constructed DAO.
   */
  private volatile MSDeviceInfoDao _mSDeviceInfoDao;

  private volatile MSLocalCfgInfoDao _mSLocalCfgInfoDao;

  private volatile MSFunctionEnteredStatusDao _mSFunctionEnteredStatusDao;

  private volatile MSAppInfoDao _mSAppInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate argument 3 is the schema version; RoomOpenHelper compares it with the version
    // on disk to decide whether tables must be created or migrated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The tables use IF NOT EXISTS but the CREATE INDEX statements do not, so this method
        // expects a database in which these indices do not exist yet.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MSDeviceInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `license` TEXT, `deviceId` TEXT, `deviceSerial` TEXT, `productKey` TEXT, `identifyCode` TEXT, `encryptKey` TEXT, `encryptStatus` INTEGER NOT NULL)");
        // The unique index on uuid rejects a second MSDeviceInfo row with the same uuid.
        _db.execSQL("CREATE UNIQUE INDEX `index_MSDeviceInfo_uuid` ON `MSDeviceInfo` (`uuid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MSLocalCfgInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isMapLocation` INTEGER NOT NULL, `mapFenceLat` REAL NOT NULL, `mapFenceLng` REAL NOT NULL, `mapFenceRadio` REAL NOT NULL, `isVoiceNoiseEnable` INTEGER NOT NULL, `iVoiceNoiseThreadhold` INTEGER NOT NULL, `isVoiceBcdEnable` INTEGER NOT NULL, `isLightOnEnable` INTEGER NOT NULL, `isFallOnEnable` INTEGER NOT NULL)");
        // validateMigration also expects this index, so removing it here but not there makes
        // opening fail with an IllegalStateException.
        _db.execSQL("CREATE UNIQUE INDEX `index_MSLocalCfgInfo_id` ON `MSLocalCfgInfo` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MSFunctionEnteredStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noiseAlarmEntered` INTEGER NOT NULL, `mapsAlarmEntered` INTEGER NOT NULL, `lightAlarmEntered` INTEGER NOT NULL, `bcdAlarmEntered` INTEGER NOT NULL, `fallAlarmEntered` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_MSFunctionEnteredStatus_id` ON `MSFunctionEnteredStatus` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MSAppInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appVersion` TEXT NOT NULL, `showAddTips` INTEGER NOT NULL, `hc` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_MSAppInfo_id` ON `MSAppInfo` (`id`)");
        // room_master_table holds the identity string that RoomOpenHelper checks on later opens;
        // the same string is passed as its constructor argument below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the primary key keeps exactly one master row, so running the create
        // again overwrites the row instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7acb20405c3057bb42eb4d9a1b7f413e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays, and createAllTables
        // overwrites its row later.
        _db.execSQL("DROP TABLE IF EXISTS `MSDeviceInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `MSLocalCfgInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `MSFunctionEnteredStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `MSAppInfo`");
      }

      // Called by RoomOpenHelper after the tables are created on a fresh database; this method
      // only passes the event on to registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // If no callbacks are registered the list may be null, and the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialised before any user callback
        // runs, so callbacks that use this database find it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema of each table and compares it with what TableInfo.read finds
        // in the actual database. The first mismatch throws with both descriptions and stops the
        // open. The Column arguments are name, type, not-null flag and primary-key position, so id
        // is key column 1 and every other column is 0.
        final HashMap<String, TableInfo.Column> _columnsMSDeviceInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsMSDeviceInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMSDeviceInfo.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0));
        _columnsMSDeviceInfo.put("license", new TableInfo.Column("license", "TEXT", false, 0));
        _columnsMSDeviceInfo.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
        _columnsMSDeviceInfo.put("deviceSerial", new TableInfo.Column("deviceSerial", "TEXT", false, 0));
        _columnsMSDeviceInfo.put("productKey", new TableInfo.Column("productKey", "TEXT", false, 0));
        _columnsMSDeviceInfo.put("identifyCode", new TableInfo.Column("identifyCode", "TEXT", false, 0));
        _columnsMSDeviceInfo.put("encryptKey", new TableInfo.Column("encryptKey", "TEXT", false, 0));
        _columnsMSDeviceInfo.put("encryptStatus", new TableInfo.Column("encryptStatus", "INTEGER", true, 0));
        // No foreign keys are expected; the empty set still takes part in the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMSDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMSDeviceInfo = new HashSet<TableInfo.Index>(1);
        _indicesMSDeviceInfo.add(new TableInfo.Index("index_MSDeviceInfo_uuid", true, Arrays.asList("uuid")));
        final TableInfo _infoMSDeviceInfo = new TableInfo("MSDeviceInfo", _columnsMSDeviceInfo, _foreignKeysMSDeviceInfo, _indicesMSDeviceInfo);
        final TableInfo _existingMSDeviceInfo = TableInfo.read(_db, "MSDeviceInfo");
        // TableInfo.equals compares columns, foreign keys and indices, so a changed type,
        // nullability, key position or index name counts as a mismatch.
        if (! _infoMSDeviceInfo.equals(_existingMSDeviceInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MSDeviceInfo(com.ys7.mobilesensor.datamng.MSDeviceInfo).\n"
                  + " Expected:\n" + _infoMSDeviceInfo + "\n"
                  + " Found:\n" + _existingMSDeviceInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsMSLocalCfgInfo = new HashMap<String, TableInfo.Column>(10);
        _columnsMSLocalCfgInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMSLocalCfgInfo.put("isMapLocation", new TableInfo.Column("isMapLocation", "INTEGER", true, 0));
        _columnsMSLocalCfgInfo.put("mapFenceLat", new TableInfo.Column("mapFenceLat", "REAL", true, 0));
        _columnsMSLocalCfgInfo.put("mapFenceLng", new TableInfo.Column("mapFenceLng", "REAL", true, 0));
        _columnsMSLocalCfgInfo.put("mapFenceRadio", new TableInfo.Column("mapFenceRadio", "REAL", true, 0));
        _columnsMSLocalCfgInfo.put("isVoiceNoiseEnable", new TableInfo.Column("isVoiceNoiseEnable", "INTEGER", true, 0));
        _columnsMSLocalCfgInfo.put("iVoiceNoiseThreadhold", new TableInfo.Column("iVoiceNoiseThreadhold", "INTEGER", true, 0));
        _columnsMSLocalCfgInfo.put("isVoiceBcdEnable", new TableInfo.Column("isVoiceBcdEnable", "INTEGER", true, 0));
        _columnsMSLocalCfgInfo.put("isLightOnEnable", new TableInfo.Column("isLightOnEnable", "INTEGER", true, 0));
        _columnsMSLocalCfgInfo.put("isFallOnEnable", new TableInfo.Column("isFallOnEnable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMSLocalCfgInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMSLocalCfgInfo = new HashSet<TableInfo.Index>(1);
        // An index entry carries its name, uniqueness and column list, and all three must match
        // the CREATE INDEX statement in createAllTables.
        _indicesMSLocalCfgInfo.add(new TableInfo.Index("index_MSLocalCfgInfo_id", true, Arrays.asList("id")));
        final TableInfo _infoMSLocalCfgInfo = new TableInfo("MSLocalCfgInfo", _columnsMSLocalCfgInfo, _foreignKeysMSLocalCfgInfo, _indicesMSLocalCfgInfo);
        final TableInfo _existingMSLocalCfgInfo = TableInfo.read(_db, "MSLocalCfgInfo");
        if (! _infoMSLocalCfgInfo.equals(_existingMSLocalCfgInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MSLocalCfgInfo(com.ys7.mobilesensor.datamng.MSLocalCfgInfo).\n"
                  + " Expected:\n" + _infoMSLocalCfgInfo + "\n"
                  + " Found:\n" + _existingMSLocalCfgInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsMSFunctionEnteredStatus = new HashMap<String, TableInfo.Column>(6);
        _columnsMSFunctionEnteredStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMSFunctionEnteredStatus.put("noiseAlarmEntered", new TableInfo.Column("noiseAlarmEntered", "INTEGER", true, 0));
        _columnsMSFunctionEnteredStatus.put("mapsAlarmEntered", new TableInfo.Column("mapsAlarmEntered", "INTEGER", true, 0));
        _columnsMSFunctionEnteredStatus.put("lightAlarmEntered", new TableInfo.Column("lightAlarmEntered", "INTEGER", true, 0));
        _columnsMSFunctionEnteredStatus.put("bcdAlarmEntered", new TableInfo.Column("bcdAlarmEntered", "INTEGER", true, 0));
        _columnsMSFunctionEnteredStatus.put("fallAlarmEntered", new TableInfo.Column("fallAlarmEntered", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMSFunctionEnteredStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMSFunctionEnteredStatus = new HashSet<TableInfo.Index>(1);
        _indicesMSFunctionEnteredStatus.add(new TableInfo.Index("index_MSFunctionEnteredStatus_id", true, Arrays.asList("id")));
        final TableInfo _infoMSFunctionEnteredStatus = new TableInfo("MSFunctionEnteredStatus", _columnsMSFunctionEnteredStatus, _foreignKeysMSFunctionEnteredStatus, _indicesMSFunctionEnteredStatus);
        final TableInfo _existingMSFunctionEnteredStatus = TableInfo.read(_db, "MSFunctionEnteredStatus");
        if (! _infoMSFunctionEnteredStatus.equals(_existingMSFunctionEnteredStatus)) {
          throw new IllegalStateException("Migration didn't properly handle MSFunctionEnteredStatus(com.ys7.mobilesensor.datamng.MSFunctionEnteredStatus).\n"
                  + " Expected:\n" + _infoMSFunctionEnteredStatus + "\n"
                  + " Found:\n" + _existingMSFunctionEnteredStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsMSAppInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsMSAppInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // Expected as TEXT with NOT NULL, matching the MSAppInfo table definition above.
        _columnsMSAppInfo.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0));
        _columnsMSAppInfo.put("showAddTips", new TableInfo.Column("showAddTips", "INTEGER", true, 0));
        _columnsMSAppInfo.put("hc", new TableInfo.Column("hc", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMSAppInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMSAppInfo = new HashSet<TableInfo.Index>(1);
        _indicesMSAppInfo.add(new TableInfo.Index("index_MSAppInfo_id", true, Arrays.asList("id")));
        final TableInfo _infoMSAppInfo = new TableInfo("MSAppInfo", _columnsMSAppInfo, _foreignKeysMSAppInfo, _indicesMSAppInfo);
        final TableInfo _existingMSAppInfo = TableInfo.read(_db, "MSAppInfo");
        if (! _infoMSAppInfo.equals(_existingMSAppInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MSAppInfo(com.ys7.mobilesensor.datamng.MSAppInfo).\n"
                  + " Expected:\n" + _infoMSAppInfo + "\n"
                  + " Found:\n" + _existingMSAppInfo);
        }
      }
    }, "7acb20405c3057bb42eb4d9a1b7f413e", "afe2c2fa3930c9f980961754eff9c91f");
    // The helper opens the file named by configuration.name and routes create, upgrade and open
    // events through the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so whoever builds that configuration chooses the
    // SQLite implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker can only notify observers about writes to tables listed here; a table left off
    // this list would never trigger invalidation.
    return new InvalidationTracker(this, "MSDeviceInfo","MSLocalCfgInfo","MSFunctionEnteredStatus","MSAppInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    // getWritableDatabase opens the database if needed, which can run creation or migration first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETE statements commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MSDeviceInfo`");
      _db.execSQL("DELETE FROM `MSLocalCfgInfo`");
      _db.execSQL("DELETE FROM `MSFunctionEnteredStatus`");
      _db.execSQL("DELETE FROM `MSAppInfo`");
      // Without this mark, endTransaction rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the deletions into the main database file before VACUUM
      // compacts it; the cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when this call is nested in one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MSDeviceInfoDao deviceInfoDao() {
    // Once the DAO exists this returns it without locking; the second null check inside
    // synchronized makes sure racing threads create only one instance.
    if (_mSDeviceInfoDao != null) {
      return _mSDeviceInfoDao;
    } else {
      synchronized(this) {
        if(_mSDeviceInfoDao == null) {
          // Each DAO receives this database and uses it for all of its transactions and queries.
          _mSDeviceInfoDao = new MSDeviceInfoDao_Impl(this);
        }
        return _mSDeviceInfoDao;
      }
    }
  }

  @Override
  public MSLocalCfgInfoDao localCfgInfoDao() {
    if (_mSLocalCfgInfoDao != null) {
      return _mSLocalCfgInfoDao;
    } else {
      synchronized(this) {
        if(_mSLocalCfgInfoDao == null) {
          // Same lazy creation as deviceInfoDao; the first call under the lock builds the instance
          // that every later call returns.
          _mSLocalCfgInfoDao = new MSLocalCfgInfoDao_Impl(this);
        }
        return _mSLocalCfgInfoDao;
      }
    }
  }

  @Override
  public MSFunctionEnteredStatusDao functionEnteredInfoDao() {
    if (_mSFunctionEnteredStatusDao != null) {
      return _mSFunctionEnteredStatusDao;
    } else {
      synchronized(this) {
        if(_mSFunctionEnteredStatusDao == null) {
          _mSFunctionEnteredStatusDao = new MSFunctionEnteredStatusDao_Impl(this);
        }
        return _mSFunctionEnteredStatusDao;
      }
    }
  }

  @Override
  public MSAppInfoDao appInfoDao() {
    if (_mSAppInfoDao != null) {
      return _mSAppInfoDao;
    } else {
      synchronized(this) {
        if(_mSAppInfoDao == null) {
          // The MSAppInfo DAO built here prepares its insert and update adapters in its
          // constructor, so that setup runs only once per database.
          _mSAppInfoDao = new MSAppInfoDao_Impl(this);
        }
        return _mSAppInfoDao;
      }
    }
  }
}
