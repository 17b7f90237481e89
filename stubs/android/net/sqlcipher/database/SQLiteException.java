/*
 * Stand-in for SQLCipher's SQLiteException (see SupportFactory).
 */
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }
}
