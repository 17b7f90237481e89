/*
 * Keeps lock certificate records in the Room table LockCertificate. One insertion adapter writes
 * all twelve columns, a deletion adapter removes one row by id, a shared statement clears the
 * table, and load reads back one row for a lock UUID. UUID fields travel as 16-byte blobs, and the
 * profile and status enums as their constant names through the private string mappers here. The
 * delegation list, certificate, request details, signature, serial numbers and public key go
 * through a TypeConverter taken from the database on first use. Each write runs in its own
 * transaction, which commits only if the statement finished without throwing.
 */
package com.alraria.mobilesdk.adapter.android.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alraria.mobilesdk.model.Certificate;
import com.alraria.mobilesdk.model.CertificateDelegation;
import com.alraria.mobilesdk.model.CertificateProfile;
import com.alraria.mobilesdk.model.CertificateRequestDetails;
import com.alraria.mobilesdk.model.CertificateSerialNumber;
import com.alraria.mobilesdk.model.CertificateStatus;
import com.alraria.mobilesdk.model.PublicKey;
import com.alraria.mobilesdk.model.Signature;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LockCertificateDao_Impl implements LockCertificateDao {
  private final RoomDatabase __db;

  // Shared by every insert call. Each call binds all twelve parameters for each entity through
  // bind below.
  private final EntityInsertionAdapter<LockCertificateEntity> __insertionAdapterOfLockCertificateEntity;

  private final EntityDeletionOrUpdateAdapter<LockCertificateEntity> __deletionAdapterOfLockCertificateEntity;

  // A compiled DELETE reused across deleteAll calls. Every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Cached converter, null until first needed, then filled under the lock in __typeConverter().
  private TypeConverter __typeConverter;

  public LockCertificateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockCertificateEntity = new EntityInsertionAdapter<LockCertificateEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LockCertificate` (`id`,`systemId`,`lockId`,`profile`,`status`,`delegations`,`certificate`,`certificateRequestDetails`,`signature`,`serialNumber`,`matchingCurrentCertificateSerialNumber`,`publicKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockCertificateEntity value) {
        // id, systemId and lockId are each stored as a 16-byte UUID blob or as NULL. The deletion
        // adapter matches on id and load matches on lockId, so both sides must use this same
        // conversion.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getId()));
        }
        if (value.getSystemId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, UUIDUtil.convertUUIDToByte(value.getSystemId()));
        }
        if (value.getLockId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, UUIDUtil.convertUUIDToByte(value.getLockId()));
        }
        final String _tmp;
        // Enums are stored as their constant names, so ISSUING becomes the string ISSUING, and a
        // null enum binds NULL.
        if (value.getProfile() == null) {
          _tmp = null;
        } else {
          _tmp = __CertificateProfile_enumToString(value.getProfile());
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        if (value.getStatus() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = __CertificateStatus_enumToString(value.getStatus());
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        // Delegations are the only converter-backed column stored as text. The other converted
        // columns below are bound as blobs.
        _tmp_2 = __typeConverter().lockCertificateDelegationListToString(value.getDelegations());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final byte[] _tmp_3;
        _tmp_3 = __typeConverter().certificateToByteArray(value.getCertificate());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, _tmp_3);
        }
        final byte[] _tmp_4;
        _tmp_4 = __typeConverter().certificateRequestDetailsToByteArray(value.getCertificateRequestDetails());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, _tmp_4);
        }
        final byte[] _tmp_5;
        _tmp_5 = __typeConverter().signatureToByteArray(value.getSignature());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, _tmp_5);
        }
        final byte[] _tmp_6;
        _tmp_6 = __typeConverter().certificateSerialNumberToByteArray(value.getSerialNumber());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, _tmp_6);
        }
        final byte[] _tmp_7;
        // The same serial number converter serves both serialNumber and
        // matchingCurrentCertificateSerialNumber.
        _tmp_7 = __typeConverter().certificateSerialNumberToByteArray(value.getMatchingCurrentCertificateSerialNumber());
        if (_tmp_7 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, _tmp_7);
        }
        final byte[] _tmp_8;
        // Parameter 12 closes the list. Adding a column means extending both the INSERT text and
        // these positional binds, in the same order.
        _tmp_8 = __typeConverter().publicKeyToByteArray(value.getPublicKey());
        if (_tmp_8 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, _tmp_8);
        }
      }
    };
    this.__deletionAdapterOfLockCertificateEntity = new EntityDeletionOrUpdateAdapter<LockCertificateEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used to find the row, so an entity whose id has no stored row deletes
        // nothing.
        return "DELETE FROM `LockCertificate` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockCertificateEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getId()));
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM LockCertificate";
        return _query;
      }
    };
  }

  // Maps each CertificateProfile to its name. The default branch throws IllegalArgumentException,
  // so a constant added to the enum but not to this switch makes insert fail instead of storing an
  // unknown string.
  private String __CertificateProfile_enumToString(CertificateProfile _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case OPERATIONAL: return "OPERATIONAL";
        case MANUFACTURING: return "MANUFACTURING";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Inverse of the mapping above. Any text other than OPERATIONAL or MANUFACTURING makes load
  // throw rather than return a row. Matching is case sensitive, so operational also throws.
  private CertificateProfile __CertificateProfile_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "OPERATIONAL": return CertificateProfile.OPERATIONAL;
        case "MANUFACTURING": return CertificateProfile.MANUFACTURING;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  // Uses the same name scheme for the three status constants, with a throwing default for any
  // constant not listed.
  private String __CertificateStatus_enumToString(CertificateStatus _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case AWAITING_CSR: return "AWAITING_CSR";
        case ISSUING: return "ISSUING";
        case ISSUED: return "ISSUED";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Null passes through as null. Any string other than AWAITING_CSR, ISSUING or ISSUED makes load
  // throw IllegalArgumentException.
  private CertificateStatus __CertificateStatus_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "AWAITING_CSR": return CertificateStatus.AWAITING_CSR;
        case "ISSUING": return CertificateStatus.ISSUING;
        case "ISSUED": return CertificateStatus.ISSUED;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  // Synchronized lazy lookup. Once a non-null converter is stored, later calls reuse it without
  // asking the database.
  private synchronized TypeConverter __typeConverter() {
    if (__typeConverter == null) {
      __typeConverter = __db.getTypeConverter(TypeConverter.class);
    }
    return __typeConverter;
  }

  // Lists the converter classes taken through getTypeConverter, so Room can check at build time
  // that each one was supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(TypeConverter.class);
  }

  @Override
  public void delete(final LockCertificateEntity lockCertificateEntity) {
    // Throws if this blocking call runs on a coroutine context inherited from a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLockCertificateEntity.handle(lockCertificateEntity);
      // Committed only when handle returns normally. Otherwise endTransaction rolls the delete
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released only after it ends, so
    // the compiled DELETE is handed back even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, and an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insert(final List<LockCertificateEntity> lockCertificateEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are written in one transaction. If any of them throws, the transaction stays
      // unmarked and endTransaction rolls back the ones already inserted. An empty list commits an
      // empty transaction.
      __insertionAdapterOfLockCertificateEntity.insert(lockCertificateEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LockCertificateEntity load(final UUID lockId) {
    // LIMIT 1 without ORDER BY means that when several rows share the lockId, SQLite decides which
    // one comes back.
    final String _sql = "SELECT * FROM LockCertificate WHERE lockId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null lockId binds NULL, and lockId = NULL never matches, so load then returns null.
    if (lockId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, UUIDUtil.convertUUIDToByte(lockId));
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, so their order in SELECT * does not matter, but a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "systemId");
      final int _cursorIndexOfLockId = CursorUtil.getColumnIndexOrThrow(_cursor, "lockId");
      final int _cursorIndexOfProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDelegations = CursorUtil.getColumnIndexOrThrow(_cursor, "delegations");
      final int _cursorIndexOfCertificate = CursorUtil.getColumnIndexOrThrow(_cursor, "certificate");
      final int _cursorIndexOfCertificateRequestDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "certificateRequestDetails");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfMatchingCurrentCertificateSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "matchingCurrentCertificateSerialNumber");
      final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
      final LockCertificateEntity _result;
      // With no row for the lock the result is null. Otherwise only the first row is converted.
      if(_cursor.moveToFirst()) {
        final UUID _tmpId;
        final byte[] _tmp;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(_cursorIndexOfId);
        }
        if (_tmp == null) {
          _tmpId = null;
        } else {
          _tmpId = UUIDUtil.convertByteToUUID(_tmp);
        }
        final UUID _tmpSystemId;
        final byte[] _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSystemId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getBlob(_cursorIndexOfSystemId);
        }
        if (_tmp_1 == null) {
          _tmpSystemId = null;
        } else {
          _tmpSystemId = UUIDUtil.convertByteToUUID(_tmp_1);
        }
        final UUID _tmpLockId;
        final byte[] _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLockId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getBlob(_cursorIndexOfLockId);
        }
        if (_tmp_2 == null) {
          _tmpLockId = null;
        } else {
          _tmpLockId = UUIDUtil.convertByteToUUID(_tmp_2);
        }
        final CertificateProfile _tmpProfile;
        // These are read without an isNull check and handed to the mappers, which return null for
        // a null string and throw for any unknown name, so one bad value makes the whole load
        // fail.
        _tmpProfile = __CertificateProfile_stringToEnum(_cursor.getString(_cursorIndexOfProfile));
        final CertificateStatus _tmpStatus;
        _tmpStatus = __CertificateStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
        final List<CertificateDelegation> _tmpDelegations;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDelegations)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDelegations);
        }
        // The delegation text is passed to the converter even when it is NULL, and the list
        // returned for null depends on the converter.
        _tmpDelegations = __typeConverter().stringToLockCertificateDelegationList(_tmp_5);
        final Certificate _tmpCertificate;
        final byte[] _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCertificate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getBlob(_cursorIndexOfCertificate);
        }
        _tmpCertificate = __typeConverter().byteArrayToCertificate(_tmp_6);
        final CertificateRequestDetails _tmpCertificateRequestDetails;
        final byte[] _tmp_7;
        if (_cursor.isNull(_cursorIndexOfCertificateRequestDetails)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getBlob(_cursorIndexOfCertificateRequestDetails);
        }
        _tmpCertificateRequestDetails = __typeConverter().byteArrayToCertificateRequestDetails(_tmp_7);
        final Signature _tmpSignature;
        final byte[] _tmp_8;
        if (_cursor.isNull(_cursorIndexOfSignature)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getBlob(_cursorIndexOfSignature);
        }
        _tmpSignature = __typeConverter().byteArrayToSignature(_tmp_8);
        final CertificateSerialNumber _tmpSerialNumber;
        final byte[] _tmp_9;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getBlob(_cursorIndexOfSerialNumber);
        }
        // Two columns use the same serial number converter, and each is read on its own.
        _tmpSerialNumber = __typeConverter().byteArrayToCertificateSerialNumber(_tmp_9);
        final CertificateSerialNumber _tmpMatchingCurrentCertificateSerialNumber;
        final byte[] _tmp_10;
        if (_cursor.isNull(_cursorIndexOfMatchingCurrentCertificateSerialNumber)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getBlob(_cursorIndexOfMatchingCurrentCertificateSerialNumber);
        }
        _tmpMatchingCurrentCertificateSerialNumber = __typeConverter().byteArrayToCertificateSerialNumber(_tmp_10);
        final PublicKey _tmpPublicKey;
        final byte[] _tmp_11;
        if (_cursor.isNull(_cursorIndexOfPublicKey)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getBlob(_cursorIndexOfPublicKey);
        }
        _tmpPublicKey = __typeConverter().byteArrayToPublicKey(_tmp_11);
        // The constructor arguments follow the entity's twelve columns in order, and null values
        // are passed through as they are.
        _result = new LockCertificateEntity(_tmpId,_tmpSystemId,_tmpLockId,_tmpProfile,_tmpStatus,_tmpDelegations,_tmpCertificate,_tmpCertificateRequestDetails,_tmpSignature,_tmpSerialNumber,_tmpMatchingCurrentCertificateSerialNumber,_tmpPublicKey);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned even when a mapper or converter
      // above throws.
      _cursor.close();
      _statement.release();
    }
  }
}
