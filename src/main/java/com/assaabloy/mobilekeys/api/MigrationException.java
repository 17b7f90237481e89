package com.assaabloy.mobilekeys.api;

/**
 * Stored keys could not be moved to the current storage format.
 */
public class MigrationException extends RuntimeException {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
