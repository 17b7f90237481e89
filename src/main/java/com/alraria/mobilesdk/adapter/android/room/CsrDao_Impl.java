/*
 * Stores and reads CSR records in the Room table Csr, keyed by a certificate UUID held as a
 * 16-byte blob. Inserts and deletes go through adapters built once in the constructor, and each
 * runs in its own transaction. load runs a pooled query and rebuilds one entity from the first
 * matching row. The Csr and Signature fields cross the database as byte arrays through a
 * TypeConverter that is fetched from the database on first use and then cached.
 */
package com.alraria.mobilesdk.adapter.android.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alraria.mobilesdk.model.Csr;
import com.alraria.mobilesdk.model.Signature;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CsrDao_Impl implements CsrDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CsrEntity> __insertionAdapterOfCsrEntity;

  private final EntityDeletionOrUpdateAdapter<CsrEntity> __deletionAdapterOfCsrEntity;

  // Cached converter, null until the first bind or load needs it, then set under the lock in
  // __typeConverter().
  private TypeConverter __typeConverter;

  public CsrDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCsrEntity = new EntityInsertionAdapter<CsrEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE, as CsrDao declares: a CSR saved again for the same certificateId
        // replaces the stored one.
        return "INSERT OR REPLACE INTO `Csr` (`certificateId`,`csr`,`signature`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CsrEntity value) {
        // A null id binds SQL NULL. Otherwise the UUID becomes a 16-byte blob, and load must bind
        // its key the same way or the blob comparison finds no row.
        if (value.getCertificateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getCertificateId()));
        }
        final byte[] _tmp;
        // The converter's result is bound as is, so a null result stores NULL. Indexes 1 to 3
        // follow the column order in the INSERT text and must move together with it.
        _tmp = __typeConverter().signedCsrToByteArray(value.getCsr());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, _tmp);
        }
        final byte[] _tmp_1;
        _tmp_1 = __typeConverter().signatureToByteArray(value.getSignature());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, _tmp_1);
        }
      }
    };
    // Deletes by certificateId only and ignores the entity's other fields. A key with no stored
    // row deletes nothing and raises no error.
    this.__deletionAdapterOfCsrEntity = new EntityDeletionOrUpdateAdapter<CsrEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Csr` WHERE `certificateId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CsrEntity value) {
        if (value.getCertificateId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getCertificateId()));
        }
      }
    };
  }

  // Synchronized so that two threads cannot race on the cache field. Once a non-null converter is
  // cached, later calls return it without asking the database again.
  private synchronized TypeConverter __typeConverter() {
    if (__typeConverter == null) {
      __typeConverter = __db.getTypeConverter(TypeConverter.class);
    }
    return __typeConverter;
  }

  // Names the converter classes this DAO takes from the database through getTypeConverter, so Room
  // can check that each one was registered when the database was built.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(TypeConverter.class);
  }

  @Override
  public void delete(final CsrEntity csrEntity) {
    // Room's guard that throws if this blocking call runs on a coroutine context inherited from a
    // suspending transaction, instead of touching the database there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCsrEntity.handle(csrEntity);
      // Marking success before endTransaction makes the delete commit. If handle throws, this line
      // is skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final CsrEntity csrEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failing insert throws out of the try, which leaves the transaction unmarked, so
      // endTransaction undoes it.
      __insertionAdapterOfCsrEntity.insert(csrEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CsrEntity load(final UUID uuid) {
    final String _sql = "SELECT * FROM Csr WHERE certificateId = ?";
    // Takes a statement with one bind slot from Room's shared pool. It must go back through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the WHERE clause certificateId = NULL, which SQL never treats as true, so
    // a null uuid always yields null.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, UUIDUtil.convertUUIDToByte(uuid));
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and no cancellation signal is passed. The cursor is read fully and
    // closed before the method returns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, but a renamed
      // or dropped column throws here.
      final int _cursorIndexOfCertificateId = CursorUtil.getColumnIndexOrThrow(_cursor, "certificateId");
      final int _cursorIndexOfCsr = CursorUtil.getColumnIndexOrThrow(_cursor, "csr");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final CsrEntity _result;
      // An empty result gives null. When there are rows, only the first one is read.
      if(_cursor.moveToFirst()) {
        final UUID _tmpCertificateId;
        final byte[] _tmp;
        if (_cursor.isNull(_cursorIndexOfCertificateId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfCertificateId);
        }
        if (_tmp == null) {
          _tmpCertificateId = null;
        } else {
          _tmpCertificateId = UUIDUtil.convertByteToUUID(_tmp);
        }
        final Csr _tmpCsr;
        final byte[] _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCsr)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getBlob(_cursorIndexOfCsr);
        }
        // A NULL column reaches the converter as a null array, and what comes back for that is up
        // to the converter.
        _tmpCsr = __typeConverter().byteArrayToSignedCsr(_tmp_1);
        final Signature _tmpSignature;
        final byte[] _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfSignature);
        }
        _tmpSignature = __typeConverter().byteArrayToSignature(_tmp_2);
        _result = new CsrEntity(_tmpCertificateId,_tmpCsr,_tmpSignature);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when a conversion above
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
