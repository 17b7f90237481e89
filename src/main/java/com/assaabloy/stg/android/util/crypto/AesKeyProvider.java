/*
 * Looks up and creates AES keys kept inside the Android Key Store under a caller's alias, using a
 * key store instance that must already be loaded. Keys are made for GCM without padding, so they
 * fit the transformation that EncryptionHelper uses.
 */
package com.assaabloy.stg.android.util.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** Provides secret keys used for AES encryption and decryption. */
class AesKeyProvider {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALGORITHM = "AES";
    private static final String BLOCK_MODE = "GCM";
    private static final String PADDING = "NoPadding";
    private static final int KEY_SIZE = 128;

    private final KeyStore keyStore;

    AesKeyProvider(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Returns null when the alias has no entry, because KeyStore.getKey does so, and callers use
     * that null to decide whether to create a key. An entry of another kind under the alias, such
     * as a private key, fails the cast and is reported as an EncryptionException.
     */
    SecretKey getSecretKey(String keyAlias) throws EncryptionException {
        try {
            return (SecretKey) this.keyStore.getKey(keyAlias, null);
        } catch (ClassCastException e) {
            throw new EncryptionException("Retrieved key was not an secret key.", e);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            throw new EncryptionException("Could not retrieve secret key.", e);
        }
    }

    SecretKey createSecretKey(String keyAlias) throws EncryptionException {
        try {
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KEY_ALGORITHM, ANDROID_KEY_STORE);
            // Randomized encryption means the cipher picks the IV itself when encrypting, so
            // callers must read the IV back from the cipher rather than supply one; no user
            // authentication is needed to use the key.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(KEY_SIZE)
                    .setBlockModes(BLOCK_MODE)
                    .setEncryptionPaddings(PADDING)
                    .setRandomizedEncryptionRequired(true)
                    .setUserAuthenticationRequired(false)
                    .build());
            // Generation through the key store provider saves the key under the alias, so a later
            // getSecretKey with the same alias finds it.
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            throw new EncryptionException("Could not initialize secret key.", e);
        }
    }
}
