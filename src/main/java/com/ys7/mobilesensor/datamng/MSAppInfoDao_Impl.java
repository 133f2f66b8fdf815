/*
 * Reads and writes MSAppInfo rows through Room. The constructor builds one insert adapter and one
 * update adapter bound to the given database. insertAppInfo and updateAppInfo each run one adapter
 * inside a transaction, and getAppInfo maps the first row of the table back to an object. Both
 * adapters bind the columns in the same order: id, appVersion, showAddTips, hc.
 */
package com.ys7.mobilesensor.datamng;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class MSAppInfoDao_Impl implements MSAppInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMSAppInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMSAppInfo;

  public MSAppInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMSAppInfo = new EntityInsertionAdapter<MSAppInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite's AUTOINCREMENT picks a new id, while
        // an object with id 5 is inserted as row 5. OR ABORT makes a conflicting id fail the
        // statement.
        return "INSERT OR ABORT INTO `MSAppInfo`(`id`,`appVersion`,`showAddTips`,`hc`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSAppInfo value) {
        stmt.bindLong(1, value.getId());
        // A null string is bound as SQL NULL instead of being passed to bindString.
        if (value.getAppVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppVersion());
        }
        stmt.bindLong(3, value.getShowAddTips());
        if (value.getHc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHc());
        }
      }
    };
    this.__updateAdapterOfMSAppInfo = new EntityDeletionOrUpdateAdapter<MSAppInfo>(__db) {
      @Override
      public String createQuery() {
        // The fifth parameter is the id used in WHERE. It is bound from the same getter as the
        // first, so the id itself never changes, and if no row has that id, nothing is updated.
        return "UPDATE OR ABORT `MSAppInfo` SET `id` = ?,`appVersion` = ?,`showAddTips` = ?,`hc` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MSAppInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getAppVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppVersion());
        }
        stmt.bindLong(3, value.getShowAddTips());
        if (value.getHc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHc());
        }
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insertAppInfo(MSAppInfo info) {
    // The commit happens only if the adapter call returns normally; on an exception
    // setTransactionSuccessful is skipped and endTransaction in finally rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMSAppInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAppInfo(MSAppInfo info) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMSAppInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MSAppInfo getAppInfo() {
    // LIMIT 1 reads at most one row even if the table holds several, and with no ORDER BY, which
    // row comes back is not fixed.
    final String _sql = "SELECT * FROM MSAppInfo LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
      final int _cursorIndexOfShowAddTips = _cursor.getColumnIndexOrThrow("showAddTips");
      final int _cursorIndexOfHc = _cursor.getColumnIndexOrThrow("hc");
      final MSAppInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new MSAppInfo();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setAppVersion(_cursor.getString(_cursorIndexOfAppVersion));
        _result.setShowAddTips(_cursor.getInt(_cursorIndexOfShowAddTips));
        _result.setHc(_cursor.getString(_cursorIndexOfHc));
      } else {
        // An empty table yields null, so callers must handle a missing record.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
