/*
 * Gets and creates RSA key pairs held in the Android Key Store under a given alias. The private
 * key is read as a key entry and the public key from the certificate stored with it. createKeyPair
 * produces both by generating the pair through the key store provider, which saves it under the
 * alias.
 */
package com.assaabloy.stg.android.util.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/** Provides RSA keys used for RSA encryption and decryption. */
class LegacyRsaKeyProvider {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private static final long YEAR_3000_IN_MILLIS_SINCE_EPOCH = 32503680000000L;

    private final Context context;
    private final KeyStore keyStore;

    LegacyRsaKeyProvider(Context context, KeyStore keyStore) {
        this.context = context;
        this.keyStore = keyStore;
    }

    /**
     * Returns null when the alias has no entry; an entry of another kind, such as a secret key,
     * fails the cast and becomes an EncryptionException.
     */
    PrivateKey getPrivateKey(String keyAlias) throws EncryptionException {
        try {
            return (PrivateKey) this.keyStore.getKey(keyAlias, null);
        } catch (ClassCastException e) {
            throw new EncryptionException("Retrieved key was not an private key.", e);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            throw new EncryptionException("Could not retrieve private key.", e);
        }
    }

    PublicKey getPublicKey(String keyAlias) throws EncryptionException {
        try {
            Certificate certificate = this.keyStore.getCertificate(keyAlias);
            // A missing alias gives no certificate and so a null public key, which callers take as
            // the signal to create a pair.
            return certificate == null ? null : certificate.getPublicKey();
        } catch (KeyStoreException e) {
            throw new EncryptionException("Could not retrieve public key.", e);
        }
    }

    KeyPair createKeyPair(String keyAlias) throws EncryptionException {
        try {
            KeyPairGenerator kpGenerator =
                    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
            // The spec needs the context and a certificate description, because the key store
            // keeps the public key in a certificate: the subject is "CN=" plus the alias, the
            // serial number is one, and validity runs from the epoch start up to
            // YEAR_3000_IN_MILLIS_SINCE_EPOCH.
            kpGenerator.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                    .setAlias(keyAlias)
                    .setSubject(new X500Principal("CN=" + keyAlias))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(new Date(0L))
                    .setEndDate(new Date(YEAR_3000_IN_MILLIS_SINCE_EPOCH))
                    .build());
            return kpGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            throw new EncryptionException("Could not initialize key pair.", e);
        }
    }
}
