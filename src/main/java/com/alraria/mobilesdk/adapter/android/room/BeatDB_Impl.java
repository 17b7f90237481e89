package com.alraria.mobilesdk.adapter.android.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BeatDB_Impl extends BeatDB {
  private volatile AccessDao _accessDao;

  private volatile LockRegistrationDao _lockRegistrationDao;

  private volatile SequenceDao _sequenceDao;

  private volatile AuditLogEntryDao _auditLogEntryDao;

  private volatile FirmwareDao _firmwareDao;

  private volatile LockCertificateDao _lockCertificateDao;

  private volatile CsrDao _csrDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 9 is the schema version. No auto-migrations are declared, so any other stored version can
    // only be handled by migrations or fallback settings supplied in the configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each create harmless when the table already exists. It will not
        // bring an existing table up to date.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Access` (`accessId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `permissionId` TEXT NOT NULL, `lockId` TEXT NOT NULL, `systemId` TEXT NOT NULL, `lockName` TEXT NOT NULL, `publicKey` TEXT NOT NULL, `delegation` TEXT NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `permissions` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LockRegistration` (`lockId` TEXT NOT NULL, `systemId` TEXT NOT NULL, `manufacturingCertificate` TEXT NOT NULL, `operationalCertificate` TEXT NOT NULL, PRIMARY KEY(`lockId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sequence` (`lockId` TEXT NOT NULL, `number` INTEGER NOT NULL, `signature` TEXT NOT NULL, PRIMARY KEY(`lockId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AuditLogEntry` (`entryId` TEXT NOT NULL, `lockId` TEXT NOT NULL, `data` TEXT NOT NULL, `signature` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`entryId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Firmware` (`lockId` BLOB NOT NULL, `firmwareVersion` TEXT NOT NULL, `hardwareVersion` TEXT NOT NULL, `keyTable` BLOB NOT NULL, `firmwareImage` BLOB NOT NULL, PRIMARY KEY(`lockId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LockCertificate` (`id` BLOB NOT NULL, `systemId` BLOB NOT NULL, `lockId` BLOB NOT NULL, `profile` TEXT NOT NULL, `status` TEXT NOT NULL, `delegations` TEXT, `certificate` BLOB, `certificateRequestDetails` BLOB, `signature` BLOB, `serialNumber` BLOB, `matchingCurrentCertificateSerialNumber` BLOB, `publicKey` BLOB, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Csr` (`certificateId` BLOB NOT NULL, `csr` BLOB NOT NULL, `signature` BLOB NOT NULL, PRIMARY KEY(`certificateId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single row keyed by 42 is replaced on every create, so the table holds exactly one
        // hash. It must equal the identity string passed to RoomOpenHelper below, or opening the
        // file will report a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9adf1b75b234de6594b7e0540f583fe')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Access`");
        _db.execSQL("DROP TABLE IF EXISTS `LockRegistration`");
        _db.execSQL("DROP TABLE IF EXISTS `Sequence`");
        _db.execSQL("DROP TABLE IF EXISTS `AuditLogEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `Firmware`");
        _db.execSQL("DROP TABLE IF EXISTS `LockCertificate`");
        _db.execSQL("DROP TABLE IF EXISTS `Csr`");
        // Callbacks hear of the destructive migration only after every table has been dropped. A
        // callback that reads data here will find none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before the callbacks
        // run, so both already see an opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This runs before any migration so that triggers tied to FTS tables cannot fire while
        // tables are being altered.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count: 10 here, 4, 3, 5, 5, 12 and 3 for the
        // tables that follow.
        final HashMap<String, TableInfo.Column> _columnsAccess = new HashMap<String, TableInfo.Column>(10);
        // Primary key position 1 marks the only key column; 0 means the column is not part of the
        // key. The same rule applies to every table below.
        _columnsAccess.put("accessId", new TableInfo.Column("accessId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("permissionId", new TableInfo.Column("permissionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("lockId", new TableInfo.Column("lockId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("lockName", new TableInfo.Column("lockName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("publicKey", new TableInfo.Column("publicKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("delegation", new TableInfo.Column("delegation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("start", new TableInfo.Column("start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("end", new TableInfo.Column("end", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccess.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccess = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccess = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccess = new TableInfo("Access", _columnsAccess, _foreignKeysAccess, _indicesAccess);
        // The table is read back from the open file and compared field by field. The declared
        // type, NOT NULL flag and primary key position must match the CREATE statement in
        // createAllTables exactly, so any edit there needs the same edit here.
        final TableInfo _existingAccess = TableInfo.read(_db, "Access");
        // Validation stops at the first table that differs, and the message names that table and
        // its entity class. Later tables are not checked.
        if (!_infoAccess.equals(_existingAccess)) {
          return new RoomOpenHelper.ValidationResult(false, "Access(com.alraria.mobilesdk.adapter.android.room.AccessEntity).\n"
                  + " Expected:\n" + _infoAccess + "\n"
                  + " Found:\n" + _existingAccess);
        }
        final HashMap<String, TableInfo.Column> _columnsLockRegistration = new HashMap<String, TableInfo.Column>(4);
        _columnsLockRegistration.put("lockId", new TableInfo.Column("lockId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRegistration.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRegistration.put("manufacturingCertificate", new TableInfo.Column("manufacturingCertificate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockRegistration.put("operationalCertificate", new TableInfo.Column("operationalCertificate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockRegistration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockRegistration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockRegistration = new TableInfo("LockRegistration", _columnsLockRegistration, _foreignKeysLockRegistration, _indicesLockRegistration);
        final TableInfo _existingLockRegistration = TableInfo.read(_db, "LockRegistration");
        if (!_infoLockRegistration.equals(_existingLockRegistration)) {
          return new RoomOpenHelper.ValidationResult(false, "LockRegistration(com.alraria.mobilesdk.adapter.android.room.LockRegistrationEntity).\n"
                  + " Expected:\n" + _infoLockRegistration + "\n"
                  + " Found:\n" + _existingLockRegistration);
        }
        final HashMap<String, TableInfo.Column> _columnsSequence = new HashMap<String, TableInfo.Column>(3);
        _columnsSequence.put("lockId", new TableInfo.Column("lockId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSequence.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSequence.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSequence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSequence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSequence = new TableInfo("Sequence", _columnsSequence, _foreignKeysSequence, _indicesSequence);
        final TableInfo _existingSequence = TableInfo.read(_db, "Sequence");
        if (!_infoSequence.equals(_existingSequence)) {
          return new RoomOpenHelper.ValidationResult(false, "Sequence(com.alraria.mobilesdk.adapter.android.room.SequenceEntity).\n"
                  + " Expected:\n" + _infoSequence + "\n"
                  + " Found:\n" + _existingSequence);
        }
        final HashMap<String, TableInfo.Column> _columnsAuditLogEntry = new HashMap<String, TableInfo.Column>(5);
        _columnsAuditLogEntry.put("entryId", new TableInfo.Column("entryId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditLogEntry.put("lockId", new TableInfo.Column("lockId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditLogEntry.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditLogEntry.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuditLogEntry.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuditLogEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuditLogEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuditLogEntry = new TableInfo("AuditLogEntry", _columnsAuditLogEntry, _foreignKeysAuditLogEntry, _indicesAuditLogEntry);
        final TableInfo _existingAuditLogEntry = TableInfo.read(_db, "AuditLogEntry");
        if (!_infoAuditLogEntry.equals(_existingAuditLogEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "AuditLogEntry(com.alraria.mobilesdk.adapter.android.room.AuditLogEntryEntity).\n"
                  + " Expected:\n" + _infoAuditLogEntry + "\n"
                  + " Found:\n" + _existingAuditLogEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsFirmware = new HashMap<String, TableInfo.Column>(5);
        // The Firmware lockId is a BLOB, while LockRegistration, Sequence and AuditLogEntry store
        // lockId as TEXT. Values are not comparable across these tables without conversion.
        _columnsFirmware.put("lockId", new TableInfo.Column("lockId", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirmware.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirmware.put("hardwareVersion", new TableInfo.Column("hardwareVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirmware.put("keyTable", new TableInfo.Column("keyTable", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirmware.put("firmwareImage", new TableInfo.Column("firmwareImage", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirmware = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirmware = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirmware = new TableInfo("Firmware", _columnsFirmware, _foreignKeysFirmware, _indicesFirmware);
        final TableInfo _existingFirmware = TableInfo.read(_db, "Firmware");
        if (!_infoFirmware.equals(_existingFirmware)) {
          return new RoomOpenHelper.ValidationResult(false, "Firmware(com.alraria.mobilesdk.adapter.android.room.FirmwareEntity).\n"
                  + " Expected:\n" + _infoFirmware + "\n"
                  + " Found:\n" + _existingFirmware);
        }
        final HashMap<String, TableInfo.Column> _columnsLockCertificate = new HashMap<String, TableInfo.Column>(12);
        _columnsLockCertificate.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("systemId", new TableInfo.Column("systemId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("lockId", new TableInfo.Column("lockId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("profile", new TableInfo.Column("profile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From here on, notNull is false because these columns lack NOT NULL in the CREATE
        // statement. LockCertificate rows may therefore hold nulls in any of the last seven
        // columns.
        _columnsLockCertificate.put("delegations", new TableInfo.Column("delegations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("certificate", new TableInfo.Column("certificate", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("certificateRequestDetails", new TableInfo.Column("certificateRequestDetails", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("signature", new TableInfo.Column("signature", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("serialNumber", new TableInfo.Column("serialNumber", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("matchingCurrentCertificateSerialNumber", new TableInfo.Column("matchingCurrentCertificateSerialNumber", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCertificate.put("publicKey", new TableInfo.Column("publicKey", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockCertificate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockCertificate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockCertificate = new TableInfo("LockCertificate", _columnsLockCertificate, _foreignKeysLockCertificate, _indicesLockCertificate);
        final TableInfo _existingLockCertificate = TableInfo.read(_db, "LockCertificate");
        if (!_infoLockCertificate.equals(_existingLockCertificate)) {
          return new RoomOpenHelper.ValidationResult(false, "LockCertificate(com.alraria.mobilesdk.adapter.android.room.LockCertificateEntity).\n"
                  + " Expected:\n" + _infoLockCertificate + "\n"
                  + " Found:\n" + _existingLockCertificate);
        }
        final HashMap<String, TableInfo.Column> _columnsCsr = new HashMap<String, TableInfo.Column>(3);
        _columnsCsr.put("certificateId", new TableInfo.Column("certificateId", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCsr.put("csr", new TableInfo.Column("csr", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCsr.put("signature", new TableInfo.Column("signature", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCsr = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCsr = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCsr = new TableInfo("Csr", _columnsCsr, _foreignKeysCsr, _indicesCsr);
        final TableInfo _existingCsr = TableInfo.read(_db, "Csr");
        if (!_infoCsr.equals(_existingCsr)) {
          return new RoomOpenHelper.ValidationResult(false, "Csr(com.alraria.mobilesdk.adapter.android.room.CsrEntity).\n"
                  + " Expected:\n" + _infoCsr + "\n"
                  + " Found:\n" + _existingCsr);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f9adf1b75b234de6594b7e0540f583fe", "c7f7b2f19be92b6e9b4e3e41dc0db780");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation opens the file. This
    // class supplies only the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here produce change notifications for observers. A new entity table
    // must be added here, and also in createAllTables, dropAllTables, onValidateSchema and
    // clearAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Access","LockRegistration","Sequence","AuditLogEntry","Firmware","LockCertificate","Csr");
  }

  @Override
  public void clearAllTables() {
    // This blocks on disk I/O and a VACUUM, so it must not run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes commit or roll back together, so a failure never leaves some tables
      // emptied and others not. Order does not matter because no table declares foreign keys.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Access`");
      _db.execSQL("DELETE FROM `LockRegistration`");
      _db.execSQL("DELETE FROM `Sequence`");
      _db.execSQL("DELETE FROM `AuditLogEntry`");
      _db.execSQL("DELETE FROM `Firmware`");
      _db.execSQL("DELETE FROM `LockCertificate`");
      _db.execSQL("DELETE FROM `Csr`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs in the finally block, even when a delete failed and the transaction
      // rolled back. A FULL checkpoint copies the write-ahead log back into the main file, so the
      // deleted rows do not stay in the log.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, the database is still in a transaction here, so the file is not compacted and
      // no error is raised.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // An empty list means all version changes depend on migrations given to the builder.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // This is empty because no auto-migration needs a spec class. A spec added later must be
    // listed here.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO reports the converter classes it needs. The database checks that they were supplied
    // before the DAO is used.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccessDao.class, AccessDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LockRegistrationDao.class, LockRegistrationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SequenceDao.class, SequenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AuditLogEntryDao.class, AuditLogEntryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FirmwareDao.class, FirmwareDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LockCertificateDao.class, LockCertificateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CsrDao.class, CsrDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AccessDao accessDao() {
    // This is double-checked locking. The field is volatile, so the unlocked read sees a fully
    // built instance, and the second check inside the lock means at most one AccessDao_Impl is
    // ever created per database. The other DAO getters follow the same rule.
    if (_accessDao != null) {
      return _accessDao;
    } else {
      synchronized(this) {
        if(_accessDao == null) {
          _accessDao = new AccessDao_Impl(this);
        }
        return _accessDao;
      }
    }
  }

  @Override
  public LockRegistrationDao lockRegistrationDao() {
    if (_lockRegistrationDao != null) {
      return _lockRegistrationDao;
    } else {
      synchronized(this) {
        if(_lockRegistrationDao == null) {
          _lockRegistrationDao = new LockRegistrationDao_Impl(this);
        }
        return _lockRegistrationDao;
      }
    }
  }

  @Override
  public SequenceDao sequenceDao() {
    if (_sequenceDao != null) {
      return _sequenceDao;
    } else {
      synchronized(this) {
        if(_sequenceDao == null) {
          _sequenceDao = new SequenceDao_Impl(this);
        }
        return _sequenceDao;
      }
    }
  }

  @Override
  public AuditLogEntryDao auditLogEntryDao() {
    if (_auditLogEntryDao != null) {
      return _auditLogEntryDao;
    } else {
      synchronized(this) {
        if(_auditLogEntryDao == null) {
          _auditLogEntryDao = new AuditLogEntryDao_Impl(this);
        }
        return _auditLogEntryDao;
      }
    }
  }

  @Override
  public FirmwareDao firmwareDao() {
    if (_firmwareDao != null) {
      return _firmwareDao;
    } else {
      synchronized(this) {
        if(_firmwareDao == null) {
          _firmwareDao = new FirmwareDao_Impl(this);
        }
        return _firmwareDao;
      }
    }
  }

  @Override
  public LockCertificateDao lockCertificateDao() {
    if (_lockCertificateDao != null) {
      return _lockCertificateDao;
    } else {
      synchronized(this) {
        if(_lockCertificateDao == null) {
          _lockCertificateDao = new LockCertificateDao_Impl(this);
        }
        return _lockCertificateDao;
      }
    }
  }

  @Override
  public CsrDao lockCsrDao() {
    // The getter name does not match the field or the type. The same lazy single instance rule as
    // the other getters applies.
    if (_csrDao != null) {
      return _csrDao;
    } else {
      synchronized(this) {
        if(_csrDao == null) {
          _csrDao = new CsrDao_Impl(this);
        }
        return _csrDao;
      }
    }
  }
}
