/*
 * Unchecked exception for storage failures, carrying a message and optionally the underlying
 * cause.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.storage;

@SuppressWarnings("WeakerAccess")
public class DataException extends RuntimeException {
    private static final long serialVersionUID = 1L;


    public DataException(String message) {
        super(message);
    }


    public DataException(String message, Exception cause) {
        super(message, cause);
    }
}
