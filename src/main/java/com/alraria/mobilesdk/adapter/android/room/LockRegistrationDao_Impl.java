/*
 * Stores lock registration rows (lock id, system id and two certificate strings) in SQLite through
 * Room. insert adds one row, deleteByLockId removes the rows matching a lock id, and loadAll reads
 * every row back into entities. The constructor builds the insertion adapter and the delete
 * statement once, and every call reuses them. insert and deleteByLockId run their statement inside
 * a transaction on the shared database and end it in a finally block. Every public method first
 * asserts that it is not inside a suspending transaction.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LockRegistrationDao_Impl implements LockRegistrationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LockRegistrationEntity> __insertionAdapterOfLockRegistrationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLockId;

  public LockRegistrationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a row that breaks a table constraint fail with an exception instead of
    // replacing the stored row.
    this.__insertionAdapterOfLockRegistrationEntity = new EntityInsertionAdapter<LockRegistrationEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `LockRegistration` (`lockId`,`systemId`,`manufacturingCertificate`,`operationalCertificate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockRegistrationEntity value) {
        // Positions 1 to 4 follow the column order in the INSERT text, and each null field is
        // bound as SQL NULL through its own branch.
        if (value.getLockId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLockId());
        }
        if (value.getSystemId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSystemId());
        }
        if (value.getManufacturingCertificate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getManufacturingCertificate());
        }
        if (value.getOperationalCertificate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOperationalCertificate());
        }
      }
    };
    // The shared statement is compiled once and then lent out through acquire and release, so
    // repeated deletes do not recompile the SQL.
    this.__preparedStmtOfDeleteByLockId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LockRegistration WHERE lockId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LockRegistrationEntity lockRegistrationEntity) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls the
    // transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLockRegistrationEntity.insert(lockRegistrationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByLockId(final String lockId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens. A null lockId binds NULL,
    // and since "lockId = NULL" is never true in SQL, such a call deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLockId.acquire();
    int _argIndex = 1;
    if (lockId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lockId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release sits in finally after endTransaction, so the statement goes back for reuse
      // even when the delete throws.
      __preparedStmtOfDeleteByLockId.release(_stmt);
    }
  }

  @Override
  public List<LockRegistrationEntity> loadAll() {
    final String _sql = "SELECT * FROM LockRegistration";
    // The second argument is the number of bind arguments, which is zero here because the query
    // selects the whole table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copied cursor and null passes no cancellation signal, so the live cursor
    // is read directly.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the column order of SELECT
      // * does not matter. A missing column throws here.
      final int _cursorIndexOfLockId = CursorUtil.getColumnIndexOrThrow(_cursor, "lockId");
      final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemId");
      final int _cursorIndexOfManufacturingCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturingCertificate");
      final int _cursorIndexOfOperationalCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "operationalCertificate");
      // The list is sized from the row count, and an empty table yields an empty list, never null.
      final List<LockRegistrationEntity> _result = new ArrayList<LockRegistrationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LockRegistrationEntity _item;
        final String _tmpLockId;
        // Each column is checked with isNull first, so a NULL value becomes a null field rather
        // than going through getString.
        if (_cursor.isNull(_cursorIndexOfLockId)) {
          _tmpLockId = null;
        } else {
          _tmpLockId = _cursor.getString(_cursorIndexOfLockId);
        }
        final String _tmpSystemId;
        if (_cursor.isNull(_cursorIndexOfSystemId)) {
          _tmpSystemId = null;
        } else {
          _tmpSystemId = _cursor.getString(_cursorIndexOfSystemId);
        }
        final String _tmpManufacturingCertificate;
        if (_cursor.isNull(_cursorIndexOfManufacturingCertificate)) {
          _tmpManufacturingCertificate = null;
        } else {
          _tmpManufacturingCertificate = _cursor.getString(_cursorIndexOfManufacturingCertificate);
        }
        final String _tmpOperationalCertificate;
        if (_cursor.isNull(_cursorIndexOfOperationalCertificate)) {
          _tmpOperationalCertificate = null;
        } else {
          _tmpOperationalCertificate = _cursor.getString(_cursorIndexOfOperationalCertificate);
        }
        _item = new LockRegistrationEntity(_tmpLockId,_tmpSystemId,_tmpManufacturingCertificate,_tmpOperationalCertificate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because all four columns are plain strings that need no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
