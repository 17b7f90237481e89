package com.assaabloy.mobilekeys.api;

/**
 * A failure of the link to a network reader.
 */
public class SeosResourceException extends RuntimeException {
    public SeosResourceException(String message) {
        super(message);
    }

    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
