/*
 * Wraps another Storage so that values are encrypted through the EncryptionHelper under a key
 * alias before being handed to the inner storage, and decrypted after loading. Keys pass through
 * unchanged. Because delete and deleteAll carry no payload, they forward straight to the inner
 * storage. Failures while creating the helper or encrypting or decrypting surface as
 * StorageException.
 */
package com.assaabloy.stg.android.util.datastorage;

import android.content.Context;

import com.assaabloy.stg.android.util.crypto.EncryptionException;
import com.assaabloy.stg.android.util.crypto.EncryptionHelper;

public class EncryptedStorage implements Storage {
    private static final String DEFAULT_KEY_ALIAS = "EncryptedStorage.KeyAlias";
    private static final String TAG = "EncryptedStorage";
    private final EncryptionHelper encryptionHelper;
    private final Storage innerStorage;
    private final String keyAlias;

    public EncryptedStorage(Storage storage, Context context) {
        this(storage, context, DEFAULT_KEY_ALIAS);
    }

    public EncryptedStorage(Storage storage, Context context, String keyAlias) {
        this(storage, createEncryptionHelper(context), keyAlias);
    }

    /**
     * Package-private constructor that takes a ready EncryptionHelper, skipping the Context-based
     * creation. Both public constructors end up here.
     */
    EncryptedStorage(Storage storage, EncryptionHelper encryptionHelper, String keyAlias) {
        this.innerStorage = storage;
        this.encryptionHelper = encryptionHelper;
        this.keyAlias = keyAlias;
    }

    /**
     * Converts the checked EncryptionException from helper construction into StorageException.
     * This lets the public constructor chain with a single this(...) call, and it means
     * StorageException needs no throws clause here.
     */
    private static EncryptionHelper createEncryptionHelper(Context context) {
        try {
            return new EncryptionHelper(context);
        } catch (EncryptionException e) {
            throw new StorageException("Could not initialize encryption helper.", e);
        }
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void store(String key, byte[] data) throws StorageException {
        try {
            // A null result from the helper counts as a failure and is never passed on. So the
            // inner storage does not receive null from this method.
            byte[] aesEncrypt = this.encryptionHelper.aesEncrypt(this.keyAlias, data);
            if (aesEncrypt != null) {
                this.innerStorage.store(key, aesEncrypt);
                return;
            }
            throw new StorageException("Could not encrypt data.");
        } catch (EncryptionException e) {
            throw new StorageException("Could not store data.", e);
        }
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public byte[] load(String key) throws StorageException {
        // A missing key, which the inner storage reports as null, returns null without any decrypt
        // call. Only present values are decrypted, and a decrypt failure becomes StorageException
        // with the cause attached.
        byte[] load = this.innerStorage.load(key);
        if (load != null) {
            try {
                return this.encryptionHelper.aesDecrypt(this.keyAlias, load);
            } catch (EncryptionException e) {
                throw new StorageException("Could not load data.", e);
            }
        }
        return null;
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void delete(String key) {
        this.innerStorage.delete(key);
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void deleteAll() {
        this.innerStorage.deleteAll();
    }
}
