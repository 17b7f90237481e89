/*
 * Stand-in for SQLCipher's SQLiteDatabase (see SupportFactory): only the members the lock SDK calls,
 * handed on to the framework SQLite. A file marked with another passphrase's check value does not
 * open, as an encrypted file does not open without its passphrase.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** No native library to load: the framework SQLite is already there. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        android.database.sqlite.SQLiteDatabase database;
        try {
            database = android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage());
        }
        long mark = android.database.DatabaseUtils.longForQuery(database, "PRAGMA application_id", null);
        if (mark != 0 && mark != keyCheck(password.getBytes(StandardCharsets.UTF_8))) {
            database.close();
            throw new SQLiteException("file is not a database");
        }
        return new SQLiteDatabase(database);
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void close() {
        database.close();
    }

    /** 0 for no passphrase (a plain file), else a non-zero value derived from it. */
    static int keyCheck(byte[] passphrase) {
        return passphrase.length == 0 ? 0 : Arrays.hashCode(passphrase) | 1;
    }
}
