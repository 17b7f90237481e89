/*
 * Records, in shared preferences, a key built from a fixed prefix and an integer id, and tells
 * callers whether that key differs from the value currently stored.
 */
package app.keystore;

import android.content.SharedPreferences;

public class EventSampler {
    private static final String STORED_VALUE_KEY = StringDecoder.decodeThree("",((char)(XorSeedBeta.nextInt()^0xe5c6034)),((char)(XorSeedGamma.nextInt()^0xfcf45a4f)),((char)(XorSeedDelta.nextInt()^0xb86ed7ac)));
    private final String keyPrefix;
    private final SharedPreferences preferences;

    public EventSampler(String keyPrefix, SharedPreferences preferences) {
        this.keyPrefix = keyPrefix;
        this.preferences = preferences;
    }

    /**
     * Concatenates the prefix and the id, e.g. prefix "ev" and id 7 give "ev7".
     */
    private String keyFor(int id) {
        return keyPrefix + id;
    }

    // Stores the key for the id and reports whether it differs from the last stored one
    public boolean storeIfChanged(int id) {
        String lastStored = preferences.getString(StringDecoder.decodePair("",((char)(XorSeedDelta.nextInt()^0xb86ed754)),((char)(XorSeedDelta.nextInt()^0xb86ed7af))), "");

        final String id_key = keyFor(id);
        if (!lastStored.equals(id_key)) {
            preferences
                    .edit()
                    .putString(StringDecoder.decodeThree("",((char)(XorSeedAlpha.nextInt()^0x58d0503f)),((char)(XorSeedDelta.nextInt()^0xb86ed725)),((char)(XorSeedAlpha.nextInt()^0x58d0506c))), id_key)
                    .commit();
            return true;
        }
        return false;
    }
}
