package com.assaabloy.stg.android.util.datastorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Write-through cache over another Storage. Loads can run in parallel under the read lock, while
 * stores, deletes and cache fills hold the exclusive write lock.
 */
public class CachedStorage implements Storage {
    private final Map<String, byte[]> cache = new HashMap();
    private final Storage innerStorage;
    private final Lock readLock;
    private final Lock writeLock;

    public CachedStorage(Storage storage) {
        this.innerStorage = storage;
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        this.readLock = reentrantReadWriteLock.readLock();
        this.writeLock = reentrantReadWriteLock.writeLock();
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void store(String key, byte[] data) {
        this.writeLock.lock();
        try {
            // The inner storage is written only when the contents differ from the cached copy,
            // and the cache is updated once that write succeeds. Arrays.equals treats two nulls
            // as equal.
            byte[] copy = copyOf(data);
            if (!Arrays.equals(this.cache.get(key), copy)) {
                this.innerStorage.store(key, data);
            }
            this.cache.put(key, copy);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public byte[] load(String key) {
        this.readLock.lock();
        try {
            if (this.cache.containsKey(key)) {
                // Returns a copy so a caller changing the array cannot change the cached bytes.
                return copyOf(this.cache.get(key));
            }
        } finally {
            this.readLock.unlock();
        }
        // Check again under the write lock, another thread may have loaded the key in between
        this.writeLock.lock();
        byte[] data;
        try {
            if (this.cache.containsKey(key)) {
                data = copyOf(this.cache.get(key));
            } else {
                data = this.innerStorage.load(key);
                // A null result is cached as well, so a key missing from the inner storage is not
                // fetched again.
                this.cache.put(key, data);
            }
        } finally {
            this.writeLock.unlock();
        }
        return copyOf(data);
    }

    private static byte[] copyOf(byte[] data) {
        if (data == null) {
            return null;
        }
        return Arrays.copyOf(data, data.length);
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void delete(String key) {
        this.writeLock.lock();
        try {
            // A cached null marks a key that is known to be absent from the inner storage
            if (!this.cache.containsKey(key)) {
                this.innerStorage.delete(key);
                this.cache.put(key, null);
            } else if (this.cache.get(key) != null) {
                this.innerStorage.delete(key);
                this.cache.put(key, null);
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void deleteAll() {
        this.writeLock.lock();
        try {
            this.cache.clear();
            this.innerStorage.deleteAll();
        } finally {
            this.writeLock.unlock();
        }
    }
}
