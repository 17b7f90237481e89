package com.alraria.mobilesdk.adapter.android.room;

/**
 * Helpers for building hash codes field by field.
 */
public abstract class HashUtils {

    /**
     * Adds the hash code of a string to the existing hash and multiplies the sum by the coefficient.
     * @param value string value
     * @param hash hash to combine with
     * @param coefficient multiplier
     * @return the new hash
     */
    public static int combineHash(String value, int hash, int coefficient) {
        // Throws NullPointerException on a null value, and overflow wraps silently. For example,
        // "a" with hash 0 and coefficient 31 gives (97 + 0) * 31 = 3007.
        return (value.hashCode() + hash) * coefficient;
    }

}
