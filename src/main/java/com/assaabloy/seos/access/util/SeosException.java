package com.assaabloy.seos.access.util;

/** A failure in the Seos access layer (APDU, TLV or key handling). Unchecked: callers throw it without declaring it. */
public class SeosException extends RuntimeException {
    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
