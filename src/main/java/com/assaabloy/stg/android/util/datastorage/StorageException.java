package com.assaabloy.stg.android.util.datastorage;

/**
 * A Storage could not load, store or delete.
 */
public class StorageException extends RuntimeException {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
