/*
 * Key-value contract for byte arrays that every storage class here implements and that decorators
 * wrap.
 */
package com.assaabloy.stg.android.util.datastorage;

public interface Storage {
    void delete(String key) throws StorageException;

    void deleteAll();

    byte[] load(String key) throws StorageException;

    void store(String key, byte[] data) throws StorageException;
}
