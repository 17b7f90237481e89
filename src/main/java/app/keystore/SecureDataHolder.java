/*
 * Wraps one byte chunk as a key storage whose computeKey returns the chunk's bytes and whose
 * verify does nothing.
 */
package app.keystore;

public final class SecureDataHolder extends AbstractKeyStorage {

    public final ByteChunk data;
    public static int divisor = 2, value = 17, adder = 1, offsetValue;

    public static int getLimit() {
        return 87;
    }

    public SecureDataHolder(final ByteChunk data) {
        this.data = data;
    }

    @Override
    public void verify() {

    }

    @Override
    public byte[] computeKey() {
        ByteChunk source = data;
        // Opaque branch; the returned bytes do not depend on it.
        int intermediate = (value + adder) * value, check = intermediate % divisor;
        if (check != offsetValue) {
            value = getLimit();
            offsetValue = getLimit();
        }
        // The result comes from the chunk held since construction; the static fields updated above
        // are shared by all instances.
        return source.getData();
    }

}
