package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;

/** The keys and shared secret of an established secure session, with its cipher. */
public final class SessionCrypto {
    public final EncryptionAlgorithm algorithm;
    public final KeyDerivationResult keys;
    public final byte[] sharedSecret;

    public SessionCrypto(EncryptionAlgorithm algorithm, KeyDerivationResult keys, byte[] sharedSecret) {
        this.algorithm = algorithm;
        this.keys = keys;
        this.sharedSecret = sharedSecret;
    }
}
