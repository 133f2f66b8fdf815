/*
 * Persists device records in the MSDeviceInfo table through a RoomDatabase. The constructor builds
 * one insertion, one deletion and one update adapter, and each adapter pairs a SQL statement with
 * a bind method that copies an MSDeviceInfo's getters into numbered placeholders. The three write
 * methods each run their adapter inside a transaction on the shared database, and getDeviceInfo
 * reads one row back into a new MSDeviceInfo through its setters. The placeholder order in every
 * bind method must match the column order in its SQL string, so adding a column means editing the
 * SQL, both bind methods and the cursor mapping together.
 */
package com.ys7.mobilesensor.datamng;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class MSDeviceInfoDao_Impl implements MSDeviceInfoDao {
  /**
   * Shared by all adapters and methods: every write begins and ends its transaction on it, and the
   * read runs its query through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMSDeviceInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMSDeviceInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMSDeviceInfo;

  public MSDeviceInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMSDeviceInfo = new EntityInsertionAdapter<MSDeviceInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes an id of 0 reach the table as NULL, so an object whose id was never
        // set does not insert a literal 0 key. Any other id, such as 5, is stored as given, and OR
        // ABORT makes a clash with an existing key fail the statement.
        return "INSERT OR ABORT INTO `MSDeviceInfo`(`id`,`uuid`,`license`,`deviceId`,`deviceSerial`,`productKey`,`identifyCode`,`encryptKey`,`encryptStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSDeviceInfo value) {
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each nullable string column is bound with bindNull
        // instead. A null uuid is stored as SQL NULL and reads back as null in getDeviceInfo.
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getLicense() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLicense());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        if (value.getDeviceSerial() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceSerial());
        }
        if (value.getProductKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductKey());
        }
        if (value.getIdentifyCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIdentifyCode());
        }
        if (value.getEncryptKey() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEncryptKey());
        }
        // encryptStatus is an int bound as a long, so it is stored without loss and read back with
        // getInt.
        stmt.bindLong(9, value.getEncryptStatus());
      }
    };
    this.__deletionAdapterOfMSDeviceInfo = new EntityDeletionOrUpdateAdapter<MSDeviceInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row is deleted; the other fields of the object passed in are
        // not read.
        return "DELETE FROM `MSDeviceInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSDeviceInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMSDeviceInfo = new EntityDeletionOrUpdateAdapter<MSDeviceInfo>(__db) {
      @Override
      public String createQuery() {
        // The id is bound both as the new value and in the WHERE clause, so an update leaves a
        // row's key as it was. If no row has that id, nothing changes and this code raises no
        // error.
        return "UPDATE OR ABORT `MSDeviceInfo` SET `id` = ?,`uuid` = ?,`license` = ?,`deviceId` = ?,`deviceSerial` = ?,`productKey` = ?,`identifyCode` = ?,`encryptKey` = ?,`encryptStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSDeviceInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getLicense() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLicense());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeviceId());
        }
        if (value.getDeviceSerial() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceSerial());
        }
        if (value.getProductKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProductKey());
        }
        if (value.getIdentifyCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIdentifyCode());
        }
        if (value.getEncryptKey() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEncryptKey());
        }
        stmt.bindLong(9, value.getEncryptStatus());
        // Parameter 10 feeds the WHERE clause and repeats the id bound at parameter 1; if the two
        // differed, the matched row would be given a new key.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void insertDeviceInfo(MSDeviceInfo DeviceInfo) {
    // If insert throws, for example on a duplicate id, setTransactionSuccessful is skipped and
    // endTransaction in finally rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMSDeviceInfo.insert(DeviceInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDeviceInfo(MSDeviceInfo DeviceInfo) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which this method discards, so callers cannot
      // tell whether a matching row existed.
      __deletionAdapterOfMSDeviceInfo.handle(DeviceInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDeviceInfo(MSDeviceInfo DeviceInfo) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMSDeviceInfo.handle(DeviceInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MSDeviceInfo getDeviceInfo() {
    // LIMIT 1 with no ORDER BY returns one row whose choice is not fixed when the table holds
    // several, and no row when it is empty.
    final String _sql = "SELECT * FROM MSDeviceInfo LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result lacks a column, and this happens before any row
      // is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfLicense = _cursor.getColumnIndexOrThrow("license");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfDeviceSerial = _cursor.getColumnIndexOrThrow("deviceSerial");
      final int _cursorIndexOfProductKey = _cursor.getColumnIndexOrThrow("productKey");
      final int _cursorIndexOfIdentifyCode = _cursor.getColumnIndexOrThrow("identifyCode");
      final int _cursorIndexOfEncryptKey = _cursor.getColumnIndexOrThrow("encryptKey");
      final int _cursorIndexOfEncryptStatus = _cursor.getColumnIndexOrThrow("encryptStatus");
      final MSDeviceInfo _result;
      // An empty cursor makes moveToFirst false, so the method returns null rather than an empty
      // object, and callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new MSDeviceInfo();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _result.setLicense(_cursor.getString(_cursorIndexOfLicense));
        _result.setDeviceId(_cursor.getString(_cursorIndexOfDeviceId));
        _result.setDeviceSerial(_cursor.getString(_cursorIndexOfDeviceSerial));
        _result.setProductKey(_cursor.getString(_cursorIndexOfProductKey));
        _result.setIdentifyCode(_cursor.getString(_cursorIndexOfIdentifyCode));
        _result.setEncryptKey(_cursor.getString(_cursorIndexOfEncryptKey));
        _result.setEncryptStatus(_cursor.getInt(_cursorIndexOfEncryptStatus));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally happens both on return and on an
      // exception, and release hands the acquired query back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
