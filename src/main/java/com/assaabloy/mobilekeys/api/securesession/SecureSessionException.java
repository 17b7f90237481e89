package com.assaabloy.mobilekeys.api.securesession;

/**
 * A failure of a secure session with a reader.
 */
public class SecureSessionException extends Exception {
    public SecureSessionException(String message) {
        super(message);
    }
}
