/*
 * Stores sequence rows (lock id, integer number and signature string) through Room. insert writes
 * a whole list in one transaction, deleteAll clears the table, and loadByLockId returns one
 * matching row or null. The insertion adapter and the delete statement are built once in the
 * constructor and reused on every call. Each method asserts that it is not inside a suspending
 * transaction before it touches the database.
 */
package com.alraria.mobilesdk.adapter.android.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SequenceDao_Impl implements SequenceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SequenceEntity> __insertionAdapterOfSequenceEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SequenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // As with the other tables, INSERT OR ABORT makes a constraint conflict throw instead of
    // overwriting the stored row.
    this.__insertionAdapterOfSequenceEntity = new EntityInsertionAdapter<SequenceEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Sequence` (`lockId`,`number`,`signature`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SequenceEntity value) {
        if (value.getLockId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLockId());
        }
        // The number is bound with bindLong and has no null branch, unlike the two string columns.
        stmt.bindLong(2, value.getNumber());
        if (value.getSignature() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSignature());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Sequence";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<SequenceEntity> sequence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction. If the second of three entities fails, none
      // of the three is kept.
      __insertionAdapterOfSequenceEntity.insert(sequence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The delete has no WHERE clause, so nothing is bound and every row is removed.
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
  public SequenceEntity loadByLockId(final String lockId) {
    final String _sql = "SELECT * FROM Sequence WHERE lockId = ?";
    // One bind argument. A null lockId binds NULL, which matches no row, so the method then
    // returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lockId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lockId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLockId = CursorUtil.getColumnIndexOrThrow(_cursor, "lockId");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final SequenceEntity _result;
      // Only the first row is read. If several rows share the lock id, the rest are ignored, and
      // with no ORDER BY the row that comes first is not fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpLockId;
        if (_cursor.isNull(_cursorIndexOfLockId)) {
          _tmpLockId = null;
        } else {
          _tmpLockId = _cursor.getString(_cursorIndexOfLockId);
        }
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        final String _tmpSignature;
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _tmpSignature = null;
        } else {
          _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        }
        _result = new SequenceEntity(_tmpLockId,_tmpNumber,_tmpSignature);
      } else {
        // A null result means no row matched, and callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because the columns are strings and an int, which need no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
