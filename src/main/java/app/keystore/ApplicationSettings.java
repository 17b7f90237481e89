/*
 * Creates key objects: key pairs, symmetric keys, and public and private keys from encoded bytes.
 * Two shared implementations are kept as constants. BcSettings uses KeyUtilsExported helpers,
 * AesKey and SymmetricKeyBc. CustomSettings uses EccKeyPairImpl, CipherSymmetricKey,
 * EcPublicKeyDecoder and EccPrivateKeyImpl.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPair;
import com.assaabloy.seos.access.crypto.EccKeyPairImpl;
import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.KeyUtilsExported;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;

public interface ApplicationSettings {

    /**
     * Interface fields are implicitly public static final, so each implementation is created once
     * when the interface initialises and is shared.
     */
    ApplicationSettings bcSettings = new BcSettings();
    ApplicationSettings customSettings = new CustomSettings();

    EccKeyPair generateKeyPair();

    /**
     * No algorithm is passed in, so each implementation fixes one; the custom one fixes AES_128.
     */
    SymmetricKey symmetricKey(byte[] k);

    EccPublicKey eccPublicKey(final byte[] encoded);

    /**
     * Unlike symmetricKey, the caller chooses the algorithm, and both implementations pass it
     * through unchanged.
     */
    SymmetricKey symmetricKeyWithAlgorithm(final EncryptionAlgorithm algorithm, final byte[] k);

    EccPrivateKey eccPrivateKey(final byte[] encoded);

    class BcSettings implements ApplicationSettings {

        @Override
        public EccKeyPair generateKeyPair() {
            return KeyUtilsExported.generateKeyPairBc();
        }

        @Override
        public SymmetricKey symmetricKey(final byte[] k) {
            return new AesKey(k);
        }

        @Override
        public EccPublicKey eccPublicKey(final byte[] encoded) {
            return KeyUtilsExported.toEccPublicKeyBc(encoded);
        }

        @Override
        public SymmetricKey symmetricKeyWithAlgorithm(final EncryptionAlgorithm algorithm,
                final byte[] k) {
            return new SymmetricKeyBc(algorithm, k);
        }

        @Override
        public EccPrivateKey eccPrivateKey(final byte[] encoded) {
            // The encoded bytes are only wrapped here, not parsed.
            return new EccPrivateKeyHolder(encoded);
        }
    }

    class CustomSettings implements ApplicationSettings {

        @Override
        public EccKeyPair generateKeyPair() {
            return new EccKeyPairImpl();
        }

        @Override
        public SymmetricKey symmetricKey(final byte[] k) {
            // Also passes a decoded string argument to CipherSymmetricKey, which the
            // algorithm-taking constructor below does not receive.
            return new CipherSymmetricKey(EncryptionAlgorithm.AES_128,
                                          StringDecoder.decode("",
                                                  (char) (CharMaskSource.value() ^ 0xb86ed7b1),
                                                  (char) (CharMaskSource.value() ^ 0xb86ed7b6),
                                                  (char) (CharMaskSeed.value() ^ 0x58d0506f)),
                                          k);
        }

        @Override
        public EccPublicKey eccPublicKey(final byte[] encoded) {
            return new EcPublicKeyDecoder(encoded);
        }

        @Override
        public SymmetricKey symmetricKeyWithAlgorithm(final EncryptionAlgorithm algorithm,
                final byte[] k) {
            return new CipherSymmetricKey(algorithm, k);
        }

        @Override
        public EccPrivateKey eccPrivateKey(final byte[] encoded) {
            return new EccPrivateKeyImpl(encoded);
        }
    }

}
