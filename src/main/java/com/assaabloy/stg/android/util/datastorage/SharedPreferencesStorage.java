/*
 * Persists byte arrays in an Android SharedPreferences file, storing each value as a Base64 string
 * under its key. Loading decodes the string back, and a key with no string yields null. Every
 * write goes through apply(), which updates the in-memory preferences at once and writes to disk
 * asynchronously.
 */
package com.assaabloy.stg.android.util.datastorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class SharedPreferencesStorage implements Storage {
    private static final String PREFERENCES_NAME = "sp_data_storage";
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesStorage(Context context) {
        this(context, PREFERENCES_NAME);
    }

    public SharedPreferencesStorage(Context context, String preferencesName) {
        // Mode 0 is Context.MODE_PRIVATE, so the preferences file is readable only by this app.
        this.sharedPreferences = context.getSharedPreferences(preferencesName, 0);
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void store(String key, byte[] data) {
        this.sharedPreferences.edit().putString(key, bytesToBase64String(data)).apply();
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public byte[] load(String key) {
        String string = this.sharedPreferences.getString(key, null);
        if (string != null) {
            return base64StringToBytes(string);
        }
        return null;
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void delete(String key) {
        this.sharedPreferences.edit().remove(key).apply();
    }

    @Override // com.assaabloy.stg.android.util.datastorage.Storage
    public void deleteAll() {
        this.sharedPreferences.edit().clear().apply();
    }

    private static String bytesToBase64String(byte[] data) {
        // Flag 2 is Base64.NO_WRAP, which keeps the encoded string free of line breaks.
        // base64StringToBytes decodes with the same flag, so values round-trip.
        return Base64.encodeToString(data, 2);
    }

    private static byte[] base64StringToBytes(String encoded) {
        return Base64.decode(encoded, 2);
    }
}
