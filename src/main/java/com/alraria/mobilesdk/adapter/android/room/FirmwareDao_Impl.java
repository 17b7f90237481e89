/*
 * Persists per-lock firmware rows in the Room table Firmware and reads one back by lock UUID. The
 * insertion adapter built in the constructor maps the five entity fields onto positional
 * parameters. fetch maps the matching cursor columns back into a new FirmwareEntity. Strings and
 * byte arrays are stored directly and the UUID as a 16-byte blob, so no type converter is
 * involved.
 */
package com.alraria.mobilesdk.adapter.android.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FirmwareDao_Impl implements FirmwareDao {
  private final RoomDatabase __db;

  // Built once with the database and reused by every insert. With INSERT OR REPLACE, a row that
  // conflicts on a unique or primary key column is replaced rather than failing the insert.
  private final EntityInsertionAdapter<FirmwareEntity> __insertionAdapterOfFirmwareEntity;

  public FirmwareDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirmwareEntity = new EntityInsertionAdapter<FirmwareEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Firmware` (`lockId`,`firmwareVersion`,`hardwareVersion`,`keyTable`,`firmwareImage`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmwareEntity value) {
        // Parameter 1 is lockId as a 16-byte blob, or NULL. fetch binds its argument the same way
        // so that the blob comparison can match.
        if (value.getLockId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getLockId()));
        }
        // Each nullable field binds NULL when absent. Positions 2 to 5 must stay in step with the
        // column list in the INSERT text.
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirmwareVersion());
        }
        if (value.getHardwareVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHardwareVersion());
        }
        if (value.getKeyTable() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getKeyTable());
        }
        if (value.getFirmwareImage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getFirmwareImage());
        }
      }
    };
  }

  // Empty, because every column maps to a type SQLite binds natively and nothing is fetched
  // through getTypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public FirmwareEntity fetch(final UUID lockId) {
    final String _sql = "SELECT * FROM Firmware WHERE lockId = ?";
    // A pooled statement with one parameter, released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null lockId binds NULL, and lockId = NULL is never true in SQL, so fetch then returns
    // null.
    if (lockId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, UUIDUtil.convertUUIDToByte(lockId));
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looked up by name, so a missing column throws IllegalArgumentException rather than reading
      // the wrong field.
      final int _cursorIndexOfLockId = CursorUtil.getColumnIndexOrThrow(_cursor, "lockId");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfHardwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersion");
      final int _cursorIndexOfKeyTable = CursorUtil.getColumnIndexOrThrow(_cursor, "keyTable");
      final int _cursorIndexOfFirmwareImage = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareImage");
      final FirmwareEntity _result;
      // Only the first row is mapped, and no row yields null.
      if(_cursor.moveToFirst()) {
        final UUID _tmpLockId;
        final byte[] _tmp;
        if (_cursor.isNull(_cursorIndexOfLockId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfLockId);
        }
        if (_tmp == null) {
          _tmpLockId = null;
        } else {
          _tmpLockId = UUIDUtil.convertByteToUUID(_tmp);
        }
        final String _tmpFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _tmpFirmwareVersion = null;
        } else {
          _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        final String _tmpHardwareVersion;
        if (_cursor.isNull(_cursorIndexOfHardwareVersion)) {
          _tmpHardwareVersion = null;
        } else {
          _tmpHardwareVersion = _cursor.getString(_cursorIndexOfHardwareVersion);
        }
        final byte[] _tmpKeyTable;
        // The byte arrays come straight from the cursor without conversion, and a NULL column
        // stays null in the entity.
        if (_cursor.isNull(_cursorIndexOfKeyTable)) {
          _tmpKeyTable = null;
        } else {
          _tmpKeyTable = _cursor.getBlob(_cursorIndexOfKeyTable);
        }
        final byte[] _tmpFirmwareImage;
        if (_cursor.isNull(_cursorIndexOfFirmwareImage)) {
          _tmpFirmwareImage = null;
        } else {
          _tmpFirmwareImage = _cursor.getBlob(_cursorIndexOfFirmwareImage);
        }
        _result = new FirmwareEntity(_tmpLockId,_tmpFirmwareVersion,_tmpHardwareVersion,_tmpKeyTable,_tmpFirmwareImage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final FirmwareEntity firmwareEntity) {
    // Room's check that throws if this blocking call runs on a coroutine context taken over from a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFirmwareEntity.insert(firmwareEntity);
      // Without this mark, endTransaction rolls the insert back, which is what happens when the
      // insert throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
