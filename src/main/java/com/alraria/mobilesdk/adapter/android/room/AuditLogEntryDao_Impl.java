package com.alraria.mobilesdk.adapter.android.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the AuditLogEntry table, written in the shape of the other kept DAO
 * implementations.
 */
@SuppressWarnings("unchecked")
public final class AuditLogEntryDao_Impl implements AuditLogEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuditLogEntryEntity> __insertionAdapterOfAuditLogEntryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLockId;

  public AuditLogEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuditLogEntryEntity = new EntityInsertionAdapter<AuditLogEntryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AuditLogEntry` (`entryId`,`lockId`,`data`,`signature`,`version`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuditLogEntryEntity value) {
        stmt.bindString(1, value.getEntryId());
        stmt.bindString(2, value.getLockId());
        stmt.bindString(3, value.getData());
        stmt.bindString(4, value.getSignature());
        stmt.bindLong(5, value.getVersion());
      }
    };
    this.__preparedStmtOfDeleteByLockId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM AuditLogEntry WHERE lockId = ?";
      }
    };
  }

  @Override
  public void insert(final List<AuditLogEntryEntity> entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuditLogEntryEntity.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AuditLogEntryEntity> loadAll() {
    return __load(RoomSQLiteQuery.acquire("SELECT * FROM AuditLogEntry", 0));
  }

  @Override
  public List<AuditLogEntryEntity> loadByLockId(final String lockId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AuditLogEntry WHERE lockId = ?", 1);
    _statement.bindString(1, lockId);
    return __load(_statement);
  }

  @Override
  public void deleteByLockId(final String lockId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLockId.acquire();
    _stmt.bindString(1, lockId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByLockId.release(_stmt);
    }
  }

  @Override
  public void deleteByIds(final List<String> entryIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM AuditLogEntry WHERE entryId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, entryIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : entryIds) {
      _stmt.bindString(_argIndex++, _item);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private List<AuditLogEntryEntity> __load(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryId");
      final int _cursorIndexOfLockId = CursorUtil.getColumnIndexOrThrow(_cursor, "lockId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final List<AuditLogEntryEntity> _result = new ArrayList<AuditLogEntryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new AuditLogEntryEntity(_cursor.getString(_cursorIndexOfEntryId),
            _cursor.getString(_cursorIndexOfLockId), _cursor.getString(_cursorIndexOfData),
            _cursor.getString(_cursorIndexOfSignature), _cursor.getInt(_cursorIndexOfVersion)));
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
