package com.alraria.mobilesdk.adapter.android.room

import android.content.Context
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Inspects a database file on disk to tell whether it exists and whether it is encrypted.
 */
internal object BeatDBUtils {

    /**
     * State of the inspected database file.
     */
    enum class State {
        /**
         * The database has never been initialized. SQLCipher creates a new database if none
         * exists
         */
        DOES_NOT_EXIST,

        /**
         * The database exists and can be opened without a passphrase, so it is not encrypted.
         */
        UNENCRYPTED,

        /**
         * The database exists but cannot be opened without a passphrase, so it is encrypted.
         */
        ENCRYPTED,
    }

    fun getDatabaseState(context: Context, dbFile: File): State {
        // Native libraries must be loaded before any SQLCipher call below.
        SQLiteDatabase.loadLibs(context)
        if (!dbFile.exists()) return State.DOES_NOT_EXIST
        var db: SQLiteDatabase? = null
        try {
            // An empty passphrase opens a plain SQLite file; opening alone may not read a page.
            db = SQLiteDatabase.openDatabase(dbFile.absolutePath, "", null, SQLiteDatabase.OPEN_READONLY)
            // arbitrary command to see whether we could read it or not
            db.version
            return State.UNENCRYPTED
        } catch (e: SQLiteException) {
            // opening without a passphrase failed, so the file is encrypted
        } catch (e: IllegalStateException) {
            // opening without a passphrase failed, so the file is encrypted
        } finally {
            // Closed on every path so the file is not held open when Room opens it.
            db?.close()
        }
        // Any file that fails to open without a passphrase through the two caught exceptions ends
        // here.
        return State.ENCRYPTED
    }
}
