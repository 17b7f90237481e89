package app.keystore;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * Encryption of the vault's stored data, written from its implementations ({@code KeyStoreCrypto},
 * {@code CryptoProvider}, {@code SecureDataStorage}) and their callers: {@code encrypt} and
 * {@code decrypt} under a key, {@code wrapData}/{@code unwrapBlocks} for several blocks at once.
 */
public interface CryptoService {

    CipherPayload encrypt(byte[] bytes, String algorithm) throws ApiException;

    byte[] decrypt(CipherPayload payload) throws ApiException;

    CipherPayload wrapData(byte[][] blocks, String secret) throws ApiException;

    byte[][] unwrapBlocks(CipherPayload payload) throws ApiException;

    byte[] readRecord(CipherPayload payload) throws ApiException;

    /** Replaces the key of the given algorithm by a new one; only key-store backed services have keys to rotate. */
    default String getOrCreateActiveAlias(String algorithm) {
        throw new UnsupportedOperationException();
    }

    default boolean requiresMigration() {
        return false;
    }

    default void clearAliases() {
    }

    default String resolveName(String session) {
        return null;
    }

    default boolean isTampered() {
        return false;
    }

    default void release() {
    }

    /** The key slots: each names its key in the key store; {@link #next()} is the slot a new key goes to. */
    enum Algorithm {
        DEFAULT, ALTERNATE;

        public static Algorithm fromString(String name, Algorithm fallback) {
            for (Algorithm algorithm : values()) {
                if (algorithm.name().equals(name)) {
                    return algorithm;
                }
            }
            return fallback;
        }

        public Algorithm next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }
}
