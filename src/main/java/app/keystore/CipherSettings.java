package app.keystore;

/** An {@link ApduData} as {@link ApduData#buildCipherSettings} makes it: the values it is given. Written from its caller. */
public final class CipherSettings implements ApduData {
    private final byte type;
    private final byte algorithm;
    private final byte padding;
    private final byte checksum;
    private final byte[] key;
    private final int length;
    private final byte[] nonce;
    private final boolean enabled;

    public CipherSettings(byte type, byte algorithm, byte padding, byte checksum, byte[] key, int length, byte[] nonce,
                          boolean enabled) {
        this.type = type;
        this.algorithm = algorithm;
        this.padding = padding;
        this.checksum = checksum;
        this.key = key;
        this.length = length;
        this.nonce = nonce;
        this.enabled = enabled;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public byte getPadding() {
        return padding;
    }

    @Override
    public byte getChecksum() {
        return checksum;
    }

    @Override
    public byte[] getKey() {
        return key;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public byte[] getNonce() {
        return nonce;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
