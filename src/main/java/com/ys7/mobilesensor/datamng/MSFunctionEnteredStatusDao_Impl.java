/*
 * Stores and reads rows of the MSFunctionEnteredStatus table, which holds an id and five int
 * flags: noiseAlarmEntered, mapsAlarmEntered, lightAlarmEntered, bcdAlarmEntered and
 * fallAlarmEntered. The constructor attaches insert, delete and update SQL to adapters that copy
 * the entity's getters into placeholders. insert, delete and update each run their adapter inside
 * a transaction on the shared RoomDatabase. getByUserId takes no argument and maps the first row
 * of the table into a new entity, or returns null when the table is empty.
 */
package com.ys7.mobilesensor.datamng;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class MSFunctionEnteredStatusDao_Impl implements MSFunctionEnteredStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMSFunctionEnteredStatus;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMSFunctionEnteredStatus;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMSFunctionEnteredStatus;

  public MSFunctionEnteredStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMSFunctionEnteredStatus = new EntityInsertionAdapter<MSFunctionEnteredStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity with an unset id does not insert a
        // literal 0 key, and OR ABORT makes a duplicate id fail the insert.
        return "INSERT OR ABORT INTO `MSFunctionEnteredStatus`(`id`,`noiseAlarmEntered`,`mapsAlarmEntered`,`lightAlarmEntered`,`bcdAlarmEntered`,`fallAlarmEntered`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSFunctionEnteredStatus value) {
        // All six columns are numeric, so no null checks are needed; each int flag is widened to
        // long for binding and narrowed back with getInt on read.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNoiseAlarmEntered());
        stmt.bindLong(3, value.getMapsAlarmEntered());
        stmt.bindLong(4, value.getLightAlarmEntered());
        stmt.bindLong(5, value.getBcdAlarmEntered());
        stmt.bindLong(6, value.getFallAlarmEntered());
      }
    };
    this.__deletionAdapterOfMSFunctionEnteredStatus = new EntityDeletionOrUpdateAdapter<MSFunctionEnteredStatus>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MSFunctionEnteredStatus` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSFunctionEnteredStatus value) {
        // Only the id is used to find the row to delete.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMSFunctionEnteredStatus = new EntityDeletionOrUpdateAdapter<MSFunctionEnteredStatus>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MSFunctionEnteredStatus` SET `id` = ?,`noiseAlarmEntered` = ?,`mapsAlarmEntered` = ?,`lightAlarmEntered` = ?,`bcdAlarmEntered` = ?,`fallAlarmEntered` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSFunctionEnteredStatus value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNoiseAlarmEntered());
        stmt.bindLong(3, value.getMapsAlarmEntered());
        stmt.bindLong(4, value.getLightAlarmEntered());
        stmt.bindLong(5, value.getBcdAlarmEntered());
        stmt.bindLong(6, value.getFallAlarmEntered());
        // The trailing placeholder is the WHERE id and repeats parameter 1, so the row keeps its
        // key; an id with no matching row leaves the table unchanged.
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public void insert(MSFunctionEnteredStatus entity) {
    __db.beginTransaction();
    try {
      // A failure inside insert skips setTransactionSuccessful, so endTransaction rolls the write
      // back.
      __insertionAdapterOfMSFunctionEnteredStatus.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MSFunctionEnteredStatus entity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMSFunctionEnteredStatus.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MSFunctionEnteredStatus entity) {
    __db.beginTransaction();
    try {
      // The row count from handle is dropped, so to the caller an update that matched nothing
      // looks the same as one that changed a row.
      __updateAdapterOfMSFunctionEnteredStatus.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MSFunctionEnteredStatus getByUserId() {
    // There is no WHERE or ORDER BY, so with several rows the one returned is not fixed; with a
    // single row it is always that row.
    final String _sql = "SELECT * FROM MSFunctionEnteredStatus LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNoiseAlarmEntered = _cursor.getColumnIndexOrThrow("noiseAlarmEntered");
      final int _cursorIndexOfMapsAlarmEntered = _cursor.getColumnIndexOrThrow("mapsAlarmEntered");
      final int _cursorIndexOfLightAlarmEntered = _cursor.getColumnIndexOrThrow("lightAlarmEntered");
      final int _cursorIndexOfBcdAlarmEntered = _cursor.getColumnIndexOrThrow("bcdAlarmEntered");
      final int _cursorIndexOfFallAlarmEntered = _cursor.getColumnIndexOrThrow("fallAlarmEntered");
      final MSFunctionEnteredStatus _result;
      // moveToFirst is false on an empty result, which gives null.
      if(_cursor.moveToFirst()) {
        _result = new MSFunctionEnteredStatus();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setNoiseAlarmEntered(_cursor.getInt(_cursorIndexOfNoiseAlarmEntered));
        _result.setMapsAlarmEntered(_cursor.getInt(_cursorIndexOfMapsAlarmEntered));
        _result.setLightAlarmEntered(_cursor.getInt(_cursorIndexOfLightAlarmEntered));
        _result.setBcdAlarmEntered(_cursor.getInt(_cursorIndexOfBcdAlarmEntered));
        _result.setFallAlarmEntered(_cursor.getInt(_cursorIndexOfFallAlarmEntered));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
