package app.keystore;

/**
 * Encrypted data as the vault keeps it: the cipher text, the cipher's IV and the alias of the key
 * that encrypted it (null where the key is not a key-store entry). Written from its callers.
 */
public class CipherPayload {
    private final byte[] payload;
    private final byte[] iv;
    private final String alias;

    public CipherPayload(byte[] payload, byte[] iv, String alias) {
        this.payload = payload;
        this.iv = iv;
        this.alias = alias;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getAlias() {
        return alias;
    }
}
