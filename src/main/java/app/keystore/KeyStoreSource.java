package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;

import java.util.List;

/**
 * How a keyset's key bytes are turned when the keyset is stored or loaded (for example wrapped for
 * storage at rest); {@link #PASSTHROUGH} leaves them as they are.
 */
public interface KeyStoreSource {
    KeyStoreSource PASSTHROUGH = (algorithm, keyBytes) -> keyBytes;

    byte[] transform(EncryptionAlgorithm algorithm, byte[] keyBytes);

    /** Gets the key bytes of the objects a store dropped or cleared ({@code SeosObjectStore}); {@link #PASSTHROUGH} keeps nothing beside them. */
    default void writeObjects(List<byte[]> objects) {
    }
}
