/*
 * Keeps values only in memory for the life of the instance and never copies the arrays. Callers
 * therefore share the stored array with the map.
 */
package com.assaabloy.stg.android.util.datastorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TempStorage implements Storage {
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException. So store(key,
     * null) fails rather than recording absence, while load returns null for a missing key.
     */
    private final Map<String, byte[]> data = new ConcurrentHashMap();

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void store(String key, byte[] value) {
        this.data.put(key, value);
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public byte[] load(String key) {
        return this.data.get(key);
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void delete(String key) {
        this.data.remove(key);
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void deleteAll() {
        this.data.clear();
    }
}
