package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.Oid;

/**
 * The session's fallback application: for every key slot it gives a keyset derived from the device key
 * (NIST SP 800-108 with the key reference), so that a reader that names a slot the selected application
 * does not hold, or whose cryptogram fails, is answered like any other and learns nothing from it.
 */
public class AkeKeysetFactory implements KeysetLoader {
    private static final byte MAC_KEY_LABEL = 1;
    private static final byte PSEUDO_RANDOM_KEY_LABEL = 2;

    private final ApplicationSettings settings;
    private final SymmetricKey deviceKey;

    public AkeKeysetFactory(ApplicationSettings settings, SymmetricKey deviceKey) {
        this.settings = settings;
        this.deviceKey = deviceKey;
    }

    @Override
    public AuthenticationKeyset load(KeyNumber keyNumber) {
        AuthenticationKeysetFlags flags = new AuthenticationKeysetFlags.Builder().withContact(true).withContactless(true).build();
        return new AuthenticationKeyset(keyNumber, flags, EncryptionAlgorithm.AES_128,
                derive(keyNumber, MAC_KEY_LABEL), derive(keyNumber, PSEUDO_RANDOM_KEY_LABEL),
                SafeOptional.empty(), SafeOptional.empty(), new byte[EncryptionAlgorithm.AES_128.blockSize()],
                settings, KeyFactory2.DEFAULT);
    }

    private byte[] derive(KeyNumber keyNumber, byte label) {
        return KeyDerivation.deriveKey(deviceKey, new byte[]{label}, 1, new byte[]{keyNumber.keyReference(false)});
    }

    @Override
    public SafeOptional<AuthenticationKeyset> authenticationKey(KeyNumber keyNumber) {
        return SafeOptional.of(load(keyNumber));
    }

    /** No ADF: an empty OID. */
    @Override
    public Oid oid() {
        return new Oid(new byte[0]);
    }

    @Override
    public byte[] nextId() {
        return new byte[0];
    }
}
