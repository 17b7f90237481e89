package com.assaabloy.stg.android.util.datastorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachedSharedPreferencesStorageKeepsValuesAcrossInstances() {
        Storage storage = new CachedStorage(new SharedPreferencesStorage(context));
        storage.store("key", new byte[] {1, 2, 3});
        storage.store("other", new byte[] {4});
        assertArrayEquals(new byte[] {1, 2, 3}, new CachedStorage(new SharedPreferencesStorage(context)).load("key"));

        storage.delete("key");
        assertNull(new SharedPreferencesStorage(context).load("key"));
        storage.deleteAll();
        assertNull(storage.load("other"));
        assertNull(new SharedPreferencesStorage(context).load("other"));
    }

    @Test
    public void cachedStorageWritesAnArrayChangedAndStoredAgain() {
        Storage storage = new CachedStorage(new SharedPreferencesStorage(context));
        byte[] data = {1, 2, 3};
        storage.store("key", data);
        data[0] = 9;
        storage.store("key", data);
        assertArrayEquals(new byte[] {9, 2, 3}, new SharedPreferencesStorage(context).load("key"));
    }
}
