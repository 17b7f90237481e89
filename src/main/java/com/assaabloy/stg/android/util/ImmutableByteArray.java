/*
 * Holds a byte array that is copied on the way in and on the way out: the constructor and getRaw
 * clone it, and getRange copies a slice into a new instance. Hex conversion delegates to ByteUtil.
 * Equality and hashing compare contents, so equal byte sequences behave as the same map key.
 */
package com.assaabloy.stg.android.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * Immutable array of bytes.
 */
public class ImmutableByteArray implements Serializable, Iterable<Byte> {
    public static final ImmutableByteArray EMPTY = new ImmutableByteArray();
    private static final long serialVersionUID = 8362324274256634544L;
    private final byte[] bytes;

    public ImmutableByteArray(byte... bytes) {
        // Cloning means later changes to the caller's array don't affect this instance.
        this.bytes = bytes.clone();
    }

    public int length() {
        return bytes.length;
    }

    public byte get(int index) {
        return bytes[index];
    }

    public ImmutableByteArray getRange(int startIndex, int endIndex) {
        // Copies from startIndex inclusive to endIndex exclusive; an endIndex past the length pads
        // with zeros, and startIndex > endIndex throws.
        return new ImmutableByteArray(Arrays.copyOfRange(bytes, startIndex, endIndex));
    }

    public byte[] getRaw() {
        return bytes.clone();
    }

    @Override
    public Iterator<Byte> iterator() {
        // Each call returns a fresh cursor over the backing array; Iterator's default remove
        // throws, so iteration cannot change the contents.
        return new ByteIterator();
    }

    @Override
    public void forEach(Consumer<? super Byte> action) {
        for (byte b : bytes) {
            action.accept(b);
        }
    }

    public static ImmutableByteArray fromHexString(String hexString) {
        return new ImmutableByteArray(ByteUtil.hexStringToBytes(hexString));
    }

    public String toHexString() {
        return ByteUtil.bytesToHexString(bytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass instead of instanceof means a subclass instance never equals a plain one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImmutableByteArray that = (ImmutableByteArray) o;
        return Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }

    private class ByteIterator implements Iterator<Byte> {
        private int nextIndex = 0;

        @Override
        public boolean hasNext() {
            return nextIndex < bytes.length;
        }

        @Override
        public Byte next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return bytes[nextIndex++];
        }
    }

    public static void arraycopy(ImmutableByteArray src, int srcPos, byte[] dest, int destPos,
                                 int length) {
        // Reads the backing array directly and skips the clone that getRaw would make; bounds
        // errors come from System.arraycopy.
        System.arraycopy(src.bytes, srcPos, dest, destPos, length);
    }
}
