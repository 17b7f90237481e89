package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;

/** Builds a keyset's key from its bytes: through the key factory when it takes them, else the settings. */
public final class SymmetricKeyCreator {
    private SymmetricKeyCreator() {
    }

    public static SymmetricKey create(ApplicationSettings settings, KeyFactory2 keyFactory,
                                      EncryptionAlgorithm algorithm, byte[] keyBytes) {
        return keyFactory.parseKey(keyBytes).orElse(settings.symmetricKeyWithAlgorithm(algorithm, keyBytes));
    }
}
