package app.keystore;

/**
 * Where {@code CryptoProvider} takes its key from, written from its callers and subclasses
 * ({@code AppContextReader}, {@code SecureDataHolder}): a subclass checks it can give the key
 * ({@link #verify()}) and then computes it ({@link #computeKey()}).
 */
public abstract class AbstractKeyStorage {

    /** A key that is all zeros: what a key looks like once wiped, so never one to encrypt with. */
    public static final byte[] expectedHash = new byte[16];

    public abstract void verify();

    public abstract byte[] computeKey();

    public byte[] getKeyBytes() {
        verify();
        return computeKey();
    }
}
