package com.assaabloy.seos.access.crypto;

/** A signature or certificate that does not verify. */
public class InvalidSignatureException extends Exception {
    public InvalidSignatureException(String message) {
        super(message);
    }
}
