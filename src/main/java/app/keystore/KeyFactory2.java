package app.keystore;

import com.assaabloy.seos.access.crypto.SymmetricKey;

/**
 * A hook that may turn stored key bytes into a key object of its own (for example one held by a
 * platform key store); {@link #DEFAULT} takes none, so the application settings build the key.
 */
public interface KeyFactory2 {
    KeyFactory2 DEFAULT = keyBytes -> SafeOptional.empty();

    SafeOptional<SymmetricKey> parseKey(byte[] keyBytes);
}
