package com.assaabloy.mobilekeys.api.secureelement;

/**
 * A failure reading or changing the secure element (the key vault).
 */
public class SecureElementException extends RuntimeException {
    public SecureElementException(String message) {
        super(message);
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
    }
}
