package com.assaabloy.mobilekeys.api.securesession;

import com.assaabloy.seos.access.util.SeosException;

/**
 * Symmetric cipher operations on an open secure session. Failures surface as SeosException rather
 * than as a null result.
 */
public interface SeosSecureSessionRaw {

    /**
     * Encrypts the specified data.
     *
     * @param data The data to encrypt
     * @return The encrypted data
     */
    byte[] encrypt(byte[] data) throws SeosException;

    /**
     * Decrypts the specified data.
     *
     * @param data The data to decrypt
     * @return The decrypted data
     */
    byte[] decrypt(byte[] data) throws SeosException;
}
