package com.assaabloy.mobilekeys.api.securesession;

/**
 * An open secure session with a reader, carried over the reader link.
 */
public interface SeosSecureSession {

    /**
     * The two sides' public keys of the session, or null when the session holds none.
     */
    PublicKeyPair getPublicKeys();

    boolean isOpen();

    /**
     * Reads the next message, waiting at most timeoutMs; null when none came or the link closed.
     */
    byte[] read(long timeoutMs) throws SecureSessionException;

    void write(byte[] data);

    void close();

    interface PublicKeyPair {
        byte[] selfPublicKey();

        byte[] otherPublicKey();
    }
}
