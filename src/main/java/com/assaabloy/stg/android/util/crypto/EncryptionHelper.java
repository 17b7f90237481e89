/*
 * Encrypts and decrypts byte arrays with AES/GCM keys named by an alias. Both public methods first
 * resolve a key: encryption takes the key-store AES key and creates one when it is missing, while
 * decryption tries the key-store key and then the legacy provider. Ciphertext travels as an
 * AesDataPackage, so the IV chosen during encryption is stored beside the data and read back for
 * decryption. Failures while setting up a cipher throw EncryptionException, whereas failures in
 * the cipher's final step are logged and return null.
 */
package com.assaabloy.stg.android.util.crypto;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Helper class for the functionality of the Android Key Store.<br>
 * <br>
 * Encrypts with AES/GCM keys from the Android Key Store; decryption falls back to legacy AES keys
 * that are protected by RSA keys.
 */
public class EncryptionHelper {

    private static final String TAG = "EncryptionHelper";

    private static final int AUTHENTICATION_TAG_LENGTH = 128;
    private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private final AesKeyProvider aesKeyProvider;
    private final LegacyAesKeyProvider legacyAesKeyProvider;

    /**
     * The key store is loaded once here and shared by both key providers.
     */
    public EncryptionHelper(Context context) throws EncryptionException {
        KeyStore keyStore = getLoadedKeyStore();
        this.aesKeyProvider = new AesKeyProvider(keyStore);
        this.legacyAesKeyProvider = new LegacyAesKeyProvider(context, keyStore);
    }

    private static KeyStore getLoadedKeyStore() throws EncryptionException {
        KeyStore keystore;
        try {
            keystore = KeyStore.getInstance(ANDROID_KEY_STORE);
        } catch (KeyStoreException e) {
            throw new EncryptionException("Could not retrieve key store.", e);
        }
        try {
            // Loading with a null parameter opens the Android Key Store; until load runs, key
            // lookups on it throw.
            keystore.load(null);
        } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new EncryptionException("Could not load key store.", e);
        }
        return keystore;
    }

    public byte[] aesEncrypt(String keyAlias, byte[] data) throws EncryptionException {
        SecretKey secretKey = this.aesKeyProvider.getSecretKey(keyAlias);
        if (secretKey == null) {
            secretKey = this.aesKeyProvider.createSecretKey(keyAlias);
        }
        return aesEncrypt(secretKey, data);
    }

    private byte[] aesEncrypt(SecretKey secretKey, byte[] data) throws EncryptionException {
        Cipher cipher;
        try {
            cipher = getCipher();
            // No IV is passed, so the cipher generates one, as the key requires because randomized
            // encryption was set when it was created.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new EncryptionException("Could not initialize encryption cipher.", e);
        }
        try {
            byte[] encryptedData = cipher.doFinal(data);
            // The IV must be read from this same initialized cipher, since that is the only place
            // the generated IV exists; it is stored ahead of the ciphertext, which carries the GCM
            // tag at its end.
            return new AesDataPackage(cipher.getIV(), encryptedData).toBytes();
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            Log.w(TAG, "Could not encrypt data.", e);
            return null;
        }
    }

    public byte[] aesDecrypt(String keyAlias, byte[] data) throws EncryptionException {
        SecretKey secretKey = this.aesKeyProvider.getSecretKey(keyAlias);
        if (secretKey == null) {
            // Fallback to legacy key provider.
            secretKey = this.legacyAesKeyProvider.getSecretKey(keyAlias);
        }
        // Returns null, not an exception, when neither provider holds a key for the alias.
        return secretKey == null ? null : aesDecrypt(secretKey, data);
    }

    private byte[] aesDecrypt(SecretKey secretKey, byte[] data) throws EncryptionException {
        AesDataPackage dataPackage = AesDataPackage.fromBytes(data);
        // An empty IV is what AesDataPackage.fromBytes returns for a truncated or inconsistent
        // buffer, so here it stands for malformed input.
        if (dataPackage.iv.length > 0) {
            Cipher cipher;
            try {
                cipher = getCipher();
                // The tag length in bits must match the one used when encrypting, or verification
                // fails.
                GCMParameterSpec spec = new GCMParameterSpec(AUTHENTICATION_TAG_LENGTH, dataPackage.iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                    | InvalidAlgorithmParameterException e) {
                throw new EncryptionException("Could not initialize decryption cipher.", e);
            }
            try {
                // A wrong key or altered data fails the GCM tag check with a BadPaddingException
                // subtype, which leads to the null return below.
                return cipher.doFinal(dataPackage.encryptedData);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                Log.w(TAG, "Could not decrypt data.", e);
                return null;
            }
        } else {
            Log.w(TAG, "IV was empty.");
            return null;
        }
    }

    /**
     * A new Cipher is obtained on each call, so no cipher state carries over between operations.
     */
    private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(CIPHER_TRANSFORMATION);
    }
}
