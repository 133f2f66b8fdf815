/*
 * Stores one row of settings in the MSLocalCfgInfo table: the doubles mapFenceLat, mapFenceLng and
 * mapFenceRadio, the int iVoiceNoiseThreadhold, and several boolean switches. The constructor
 * prepares an insert adapter and an update adapter that copy the entity's getters into numbered
 * placeholders. insertLocalCfgInfo and updateLocalCfgInfo run those adapters inside transactions
 * on the shared RoomDatabase, and getLocalCfgInfo maps the first row back into a new object.
 * Booleans travel as integers, written as 1 or 0 and read back with a non-zero test.
 */
package com.ys7.mobilesensor.datamng;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class MSLocalCfgInfoDao_Impl implements MSLocalCfgInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMSLocalCfgInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMSLocalCfgInfo;

  public MSLocalCfgInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMSLocalCfgInfo = new EntityInsertionAdapter<MSLocalCfgInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so an unsaved object does not insert a literal 0
        // key, and OR ABORT makes a duplicate id fail and throw.
        return "INSERT OR ABORT INTO `MSLocalCfgInfo`(`id`,`isMapLocation`,`mapFenceLat`,`mapFenceLng`,`mapFenceRadio`,`isVoiceNoiseEnable`,`iVoiceNoiseThreadhold`,`isVoiceBcdEnable`,`isLightOnEnable`,`isFallOnEnable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSLocalCfgInfo value) {
        stmt.bindLong(1, value.getId());
        // Each boolean is bound as an integer, with true as 1 and false as 0, and getLocalCfgInfo
        // reads any non-zero value back as true.
        stmt.bindLong(2, value.isMapLocation() ? 1 : 0);
        // Doubles are bound with bindDouble and read with getDouble, so a value such as 30.25
        // comes back unchanged.
        stmt.bindDouble(3, value.getMapFenceLat());
        stmt.bindDouble(4, value.getMapFenceLng());
        stmt.bindDouble(5, value.getMapFenceRadio());
        stmt.bindLong(6, value.isVoiceNoiseEnable() ? 1 : 0);
        // iVoiceNoiseThreadhold is an int widened to long here, and getInt narrows it back on
        // read.
        stmt.bindLong(7, value.getIVoiceNoiseThreadhold());
        stmt.bindLong(8, value.isVoiceBcdEnable() ? 1 : 0);
        stmt.bindLong(9, value.isLightOnEnable() ? 1 : 0);
        stmt.bindLong(10, value.isFallOnEnable() ? 1 : 0);
      }
    };
    this.__updateAdapterOfMSLocalCfgInfo = new EntityDeletionOrUpdateAdapter<MSLocalCfgInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MSLocalCfgInfo` SET `id` = ?,`isMapLocation` = ?,`mapFenceLat` = ?,`mapFenceLng` = ?,`mapFenceRadio` = ?,`isVoiceNoiseEnable` = ?,`iVoiceNoiseThreadhold` = ?,`isVoiceBcdEnable` = ?,`isLightOnEnable` = ?,`isFallOnEnable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSLocalCfgInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.isMapLocation() ? 1 : 0);
        stmt.bindDouble(3, value.getMapFenceLat());
        stmt.bindDouble(4, value.getMapFenceLng());
        stmt.bindDouble(5, value.getMapFenceRadio());
        stmt.bindLong(6, value.isVoiceNoiseEnable() ? 1 : 0);
        stmt.bindLong(7, value.getIVoiceNoiseThreadhold());
        stmt.bindLong(8, value.isVoiceBcdEnable() ? 1 : 0);
        stmt.bindLong(9, value.isLightOnEnable() ? 1 : 0);
        stmt.bindLong(10, value.isFallOnEnable() ? 1 : 0);
        // The WHERE id repeats parameter 1, so an update rewrites every other column of the row
        // with that id and leaves its key as it was; if no row matches, nothing changes.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  @Override
  public void insertLocalCfgInfo(MSLocalCfgInfo LocalCfgInfo) {
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
      // so a failed insert leaves no partial row.
      __insertionAdapterOfMSLocalCfgInfo.insert(LocalCfgInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLocalCfgInfo(MSLocalCfgInfo LocalCfgInfo) {
    __db.beginTransaction();
    try {
      // The affected-row count from handle is discarded, so updating a row that was never inserted
      // silently does nothing; insertLocalCfgInfo must run first for a row to exist.
      __updateAdapterOfMSLocalCfgInfo.handle(LocalCfgInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MSLocalCfgInfo getLocalCfgInfo() {
    // LIMIT 1 without ORDER BY reads a single row, and which one is not fixed if several were
    // inserted.
    final String _sql = "SELECT * FROM MSLocalCfgInfo LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMapLocation = _cursor.getColumnIndexOrThrow("isMapLocation");
      final int _cursorIndexOfMapFenceLat = _cursor.getColumnIndexOrThrow("mapFenceLat");
      final int _cursorIndexOfMapFenceLng = _cursor.getColumnIndexOrThrow("mapFenceLng");
      final int _cursorIndexOfMapFenceRadio = _cursor.getColumnIndexOrThrow("mapFenceRadio");
      final int _cursorIndexOfVoiceNoiseEnable = _cursor.getColumnIndexOrThrow("isVoiceNoiseEnable");
      final int _cursorIndexOfIVoiceNoiseThreadhold = _cursor.getColumnIndexOrThrow("iVoiceNoiseThreadhold");
      final int _cursorIndexOfVoiceBcdEnable = _cursor.getColumnIndexOrThrow("isVoiceBcdEnable");
      final int _cursorIndexOfLightOnEnable = _cursor.getColumnIndexOrThrow("isLightOnEnable");
      final int _cursorIndexOfFallOnEnable = _cursor.getColumnIndexOrThrow("isFallOnEnable");
      final MSLocalCfgInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new MSLocalCfgInfo();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        // getInt(...) != 0 maps 1 to true and 0 to false, and a stored 2 would also read as true.
        _result.setMapLocation(_cursor.getInt(_cursorIndexOfMapLocation) != 0);
        _result.setMapFenceLat(_cursor.getDouble(_cursorIndexOfMapFenceLat));
        _result.setMapFenceLng(_cursor.getDouble(_cursorIndexOfMapFenceLng));
        _result.setMapFenceRadio(_cursor.getDouble(_cursorIndexOfMapFenceRadio));
        _result.setVoiceNoiseEnable(_cursor.getInt(_cursorIndexOfVoiceNoiseEnable) != 0);
        _result.setIVoiceNoiseThreadhold(_cursor.getInt(_cursorIndexOfIVoiceNoiseThreadhold));
        _result.setVoiceBcdEnable(_cursor.getInt(_cursorIndexOfVoiceBcdEnable) != 0);
        _result.setLightOnEnable(_cursor.getInt(_cursorIndexOfLightOnEnable) != 0);
        _result.setFallOnEnable(_cursor.getInt(_cursorIndexOfFallOnEnable) != 0);
      } else {
        // An empty table gives null, so callers must handle the case where no settings row exists.
        _result = null;
      }
      return _result;
    } finally {
      // Both resources are freed in finally, whether the method returns or a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
