package com.assaabloy.mobilekeys.api.securesession;

/**
 * Told when a secure session with a reader opens or closes.
 */
public interface SecureSessionListener {
    void secureSessionOpened(SeosSecureSession session);

    void secureSessionClosed(SeosSecureSession session);
}
