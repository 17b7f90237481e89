/*
 * Keeps AES keys outside the key store: each raw key is encrypted with an RSA public key from the
 * Android Key Store and saved in shared preferences under the caller's alias. It is recovered by
 * decrypting with the matching private key. The RSA pair for an alias uses that alias plus "-RSA",
 * so for "token" the storage entry is "token" and the key store entry is "token-RSA". Both the
 * stored bytes and the RSA pair must exist for a key to be recovered.
 */
package com.assaabloy.stg.android.util.crypto;

import android.content.Context;
import android.util.Log;

import com.assaabloy.stg.android.util.datastorage.SharedPreferencesStorage;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Legacy provider of secret keys used for AES encryption and decryption.<br>
 * <br>
 * This uses RSA key pairs to encrypt generated AES keys and stores these to the
 * {@link com.assaabloy.stg.android.util.datastorage.SharedPreferencesStorage}.
 */
class LegacyAesKeyProvider {

    private static final String TAG = "LegacyAesKeyProvider";

    private static final String KEY_ALGORITHM = "AES";
    private static final String RSA_ALIAS_SUFFIX = "-RSA";
    private static final String RSA_CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Names the preferences storage "LegacyAesKeyProvider.Keys", which keeps these entries apart
     * from other storages.
     */
    private static final String KEY_STORAGE_NAME = TAG + ".Keys";

    private static final int BITS_PER_BYTE = 8;
    private static final int KEY_SIZE = 128;

    private final SharedPreferencesStorage keyStorage;
    private final LegacyRsaKeyProvider legacyRsaKeyProvider;

    LegacyAesKeyProvider(Context context, KeyStore keyStore) {
        this.keyStorage = new SharedPreferencesStorage(context, KEY_STORAGE_NAME);
        this.legacyRsaKeyProvider = new LegacyRsaKeyProvider(context, keyStore);
    }

    /**
     * Returns null in each of three cases: nothing is stored for the alias, there is no RSA
     * private key under the derived alias, or RSA decryption of the stored bytes fails.
     */
    SecretKey getSecretKey(String keyAlias) throws EncryptionException {
        byte[] encryptedKey = this.keyStorage.load(keyAlias);
        if (encryptedKey != null) {
            byte[] key = rsaDecrypt(keyAlias + RSA_ALIAS_SUFFIX, encryptedKey);
            if (key != null) {
                // The decrypted bytes are used directly as the AES key material.
                return new SecretKeySpec(key, KEY_ALGORITHM);
            }
        }
        return null;
    }

    SecretKey createSecretKey(String keyAlias) throws EncryptionException {
        // 128 bits divided by 8 bits per byte gives a 16-byte key.
        byte[] key = generateRandomBytes(KEY_SIZE / BITS_PER_BYTE);
        // Encryption comes before storing, and rsaEncrypt throws on failure, so the storage is
        // written only after a wrapped key has been produced.
        byte[] encryptedKey = rsaEncrypt(keyAlias + RSA_ALIAS_SUFFIX, key);
        this.keyStorage.store(keyAlias, encryptedKey);
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    private static byte[] generateRandomBytes(int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Uses the public key from the existing pair's certificate and creates the pair first when the
     * alias has none, so the first call for an alias also sets up its RSA keys.
     */
    private byte[] rsaEncrypt(String rsaKeyAlias, byte[] data) throws EncryptionException {
        PublicKey publicKey = this.legacyRsaKeyProvider.getPublicKey(rsaKeyAlias);
        if (publicKey == null) {
            publicKey = this.legacyRsaKeyProvider.createKeyPair(rsaKeyAlias).getPublic();
        }
        return rsaEncrypt(publicKey, data);
    }

    private byte[] rsaEncrypt(PublicKey publicKey, byte[] data) throws EncryptionException {
        Cipher cipher;
        try {
            cipher = getRsaCipher();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException e) {
            throw new EncryptionException("Could not initialize encryption cipher.", e);
        }
        try {
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // A failure while encrypting is raised as an exception, unlike a failure while
            // decrypting below, which is logged and turned into null.
            throw new EncryptionException("Could not encrypt data.", e);
        }
    }

    private byte[] rsaDecrypt(String rsaKeyAlias, byte[] data) throws EncryptionException {
        PrivateKey privateKey = this.legacyRsaKeyProvider.getPrivateKey(rsaKeyAlias);
        // A missing private key gives null rather than an exception, and getSecretKey passes that
        // null on.
        return privateKey == null ? null : rsaDecrypt(privateKey, data);
    }

    private byte[] rsaDecrypt(PrivateKey privateKey, byte[] data) throws EncryptionException {
        Cipher cipher;
        try {
            cipher = getRsaCipher();
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new EncryptionException("Could not initialize decryption cipher.", e);
        }
        try {
            // With PKCS#1 v1.5 padding, a wrong private key or corrupted bytes show up as a
            // BadPaddingException.
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            Log.w(TAG, "Could not decrypt data.", e);
            return null;
        }
    }

    private static Cipher getRsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(RSA_CIPHER_TRANSFORMATION);
    }
}
