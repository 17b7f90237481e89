package com.alraria.mobilesdk.adapter.android.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the Access table, written in the shape of the other kept DAO implementations.
 */
@SuppressWarnings("unchecked")
public final class AccessDao_Impl implements AccessDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AccessEntity> __insertionAdapterOfAccessEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AccessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccessEntity = new EntityInsertionAdapter<AccessEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Access` (`accessId`,`permissionId`,`lockId`,`systemId`,`lockName`,`publicKey`,`delegation`,`start`,`end`,`permissions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccessEntity value) {
        stmt.bindLong(1, value.getAccessId());
        stmt.bindString(2, value.getPermissionId());
        stmt.bindString(3, value.getLockId());
        stmt.bindString(4, value.getSystemId());
        stmt.bindString(5, value.getLockName());
        stmt.bindString(6, value.getPublicKey());
        stmt.bindString(7, value.getDelegation());
        stmt.bindString(8, value.getStart());
        stmt.bindString(9, value.getEnd());
        stmt.bindString(10, value.getPermissions());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Access";
      }
    };
  }

  @Override
  public void insert(final List<AccessEntity> accessEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccessEntity.insert(accessEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AccessEntity> loadAll() {
    return __load(RoomSQLiteQuery.acquire("SELECT * FROM Access", 0));
  }

  @Override
  public List<AccessEntity> loadByPublicKeyBytes(final String firstFourBytes) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Access WHERE substr(publicKey, 0, 9) = ?", 1);
    _statement.bindString(1, firstFourBytes);
    return __load(_statement);
  }

  @Override
  public String getLockIdByPublicKeyBytes(final String firstFourBytes) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT lockId FROM Access WHERE substr(publicKey, 0, 9) = ?", 1);
    _statement.bindString(1, firstFourBytes);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<AccessEntity> __load(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccessId = CursorUtil.getColumnIndexOrThrow(_cursor, "accessId");
      final int _cursorIndexOfPermissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "permissionId");
      final int _cursorIndexOfLockId = CursorUtil.getColumnIndexOrThrow(_cursor, "lockId");
      final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemId");
      final int _cursorIndexOfLockName = CursorUtil.getColumnIndexOrThrow(_cursor, "lockName");
      final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
      final int _cursorIndexOfDelegation = CursorUtil.getColumnIndexOrThrow(_cursor, "delegation");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
      final List<AccessEntity> _result = new ArrayList<AccessEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new AccessEntity(_cursor.getInt(_cursorIndexOfAccessId),
            _cursor.getString(_cursorIndexOfPermissionId), _cursor.getString(_cursorIndexOfLockId),
            _cursor.getString(_cursorIndexOfSystemId), _cursor.getString(_cursorIndexOfLockName),
            _cursor.getString(_cursorIndexOfPublicKey), _cursor.getString(_cursorIndexOfDelegation),
            _cursor.getString(_cursorIndexOfStart), _cursor.getString(_cursorIndexOfEnd),
            _cursor.getString(_cursorIndexOfPermissions)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
