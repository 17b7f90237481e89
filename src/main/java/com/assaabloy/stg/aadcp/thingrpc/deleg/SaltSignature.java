/*
 * Immutable wrapper around a signature of an exact, caller-given length, compared, hashed and
 * printed by its bytes. The factory rejects null or wrongly sized input. Both the constructor and
 * getBytes clone the array, so no outside reference reaches the stored copy.
 */
package com.assaabloy.stg.aadcp.thingrpc.deleg;

import com.assaabloy.stg.aadcp.thingrpc.common.cut.Hex;

import java.util.Arrays;

public class SaltSignature {

    private final byte[] raw;

    private SaltSignature(byte[] data) {
        raw = data.clone();
    }

    /**
     * The expected size comes from the caller, so one class holds signatures of any length the
     * crypto library uses.
     */
    public static SaltSignature createSaltSignature(byte[] data, int saltSignatureSizeBytes) {

    	if (data == null) {
            throw new IllegalArgumentException("data == null not allowed");
        }
    	
        if (data.length != saltSignatureSizeBytes) {
            throw new IllegalArgumentException("illegal size of signature data");
        }
        return new SaltSignature(data);
    }

    public byte[] getBytes() {
        return raw.clone();
    }

    @Override
    public String toString() {
        return Hex.create(raw);
    }

    @Override
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if (aThat == null || getClass() != aThat.getClass()) return false;
        SaltSignature that = (SaltSignature) aThat;
        return Arrays.equals(raw, that.raw);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(raw);
    }

}
