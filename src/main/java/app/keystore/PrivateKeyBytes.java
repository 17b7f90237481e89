/*
 * Holds raw private key bytes behind the EccPrivateKey type and only returns them. Key derivation
 * and signing always throw UnsupportedOperationException.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.util.Map;

public class PrivateKeyBytes implements EccPrivateKey {

    private final byte[] keyBytes;

    public PrivateKeyBytes(final byte[] keyBytes) {
        // Copies the array so later changes to the caller's array do not reach the stored key; a
        // null argument throws NullPointerException.
        this.keyBytes = keyBytes.clone();
    }

    @Override
    public Map<Byte, SymmetricKey> deriveKeys(final byte[] seed, final byte[] info,
            final byte... ids) {
        throw new UnsupportedOperationException(
                StringDecoder.decodeShort("",
                        (char) (CharMaskTable.value() ^ 0xfcf45ab5),
                        (char) (CharMaskSeed.value() ^ 0x58d0506d)));
    }

    @Override
    public byte[] getBytes() {
        // Returns a fresh copy each call, so callers cannot change the stored bytes.
        return keyBytes.clone();
    }

    @Override
    public EcdsaSignature sign(final byte[] data) {
        throw new UnsupportedOperationException(
                StringDecoder.decodeShort("",
                        (char) (CharMaskSource.value() ^ 0xb86ed7b6),
                        (char) (CharMaskSource.value() ^ 0xb86ed7a5)));
    }
}
