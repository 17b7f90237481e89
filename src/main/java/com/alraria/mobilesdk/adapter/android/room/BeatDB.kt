/*
 * Declares the encrypted Room database over seven entity tables at schema version 9 and holds one
 * shared instance of it. getInstance builds that instance once under a lock. The normal build
 * inspects the file on disk and deletes it if it opens without a passphrase. It then obtains a
 * passphrase and opens the file through SQLCipher with the ALL_MIGRATIONS chain. The test build
 * uses its own file name, with no encryption and no migrations.
 */
package com.alraria.mobilesdk.adapter.android.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import net.sqlcipher.database.SupportFactory

@Database(
    entities = [
        AccessEntity::class,
        AuditLogEntryEntity::class,
        FirmwareEntity::class,
        LockRegistrationEntity::class,
        SequenceEntity::class,
        LockCertificateEntity::class,
        CsrEntity::class
        // DO NOT ADD NEW TABLES TO THIS ANYMORE
        // instead, create a new database for other stuff
    ],
    version = 9
)
@TypeConverters(TypeConverter::class)
internal abstract class BeatDB : RoomDatabase() {

    abstract fun accessDao(): AccessDao
    abstract fun auditLogEntryDao(): AuditLogEntryDao
    abstract fun firmwareDao(): FirmwareDao
    abstract fun lockRegistrationDao(): LockRegistrationDao
    abstract fun sequenceDao(): SequenceDao
    abstract fun lockCertificateDao(): LockCertificateDao
    abstract fun lockCsrDao(): CsrDao

    companion object {

        /**
         * Read and written only inside the synchronized block of getInstance; it stays null until
         * the first build.
         */
        @Volatile
        private var INSTANCE: BeatDB? = null

        private fun buildDatabase(context: Context): BeatDB {

            // Check if the database on disk is still unencrypted.
            val dbFile = context.getDatabasePath("beat-database")
            val dbUtils = BeatDBUtils
            when (dbUtils.getDatabaseState(context, dbFile)) {
                BeatDBUtils.State.DOES_NOT_EXIST -> {
                    // no need to nuke it
                }
                BeatDBUtils.State.UNENCRYPTED -> {
                    // it opened without a passphrase, so it cannot be used encrypted and is deleted
                    dbFile.delete()
                }
                BeatDBUtils.State.ENCRYPTED -> {
                    // already encrypted, keep it
                }
            }
            val passphraseContext = PassphraseSharedPreferencesContext()
            // The application context outlives any Activity, so the singleton never holds a
            // screen-level context.
            val context = context.applicationContext
            // A stored passphrase is reused; initializePassphrase runs only when getPassphrase
            // returns null.
            val passphrase = passphraseContext.getPassphrase(context)
                ?: passphraseContext.initializePassphrase(context)
            val factory = SupportFactory(passphrase)

            // The file name here matches the one inspected above, so the state check and the
            // deletion apply to the same file Room then opens.
            return Room
                .databaseBuilder(context, BeatDB::class.java, "beat-database")
                .openHelperFactory(factory)
                .addMigrations(*ALL_MIGRATIONS)
                .addTypeConverter(
                    TypeConverter()
                )
                .build()
        }

        private fun buildKoinTestDatabase(context: Context): BeatDB {
            return Room
                .databaseBuilder(context.applicationContext, BeatDB::class.java, "FOR-TESTING")
                .addTypeConverter(
                    TypeConverter()
                )
                .build()
        }

        /**
         * Whichever build runs first fills INSTANCE. Later calls return that instance whatever
         * forKoinTests says, so one process never holds both databases.
         */
        fun getInstance(context: Context, forKoinTests: Boolean): BeatDB {
            return synchronized(this) {
                if (forKoinTests) {
                    INSTANCE
                        ?: buildKoinTestDatabase(context).also { INSTANCE = it }
                } else {
                    INSTANCE
                        ?: buildDatabase(context).also { INSTANCE = it }
                }
            }
        }
    }
}
