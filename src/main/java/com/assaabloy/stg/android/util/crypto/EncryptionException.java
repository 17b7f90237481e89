package com.assaabloy.stg.android.util.crypto;

/** Thrown when something goes wrong with the encryption or decryption of the data. */
public class EncryptionException extends Exception {

    /**
     * Keep this value fixed unless the serialized form changes.
     */
    private static final long serialVersionUID = 5769182336922374231L;

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
