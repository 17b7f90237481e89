/*
 * AES-128 key for the Bouncy Castle based key type, which keeps a private copy of its raw bytes
 * for getBytes.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;

import org.bouncycastle.crypto.params.KeyParameter;

public class AesKey
    extends SymmetricKeyBc
{
    private final byte[] keyBytes;


    public AesKey(byte[] keyBytes)
    {
        super(EncryptionAlgorithm.AES_128, new KeyParameter(keyBytes));
        // Cloned so that later changes to the caller's array cannot alter the stored copy.
        this.keyBytes = keyBytes.clone();
    }

    @Override
    public byte[] getBytes()
    {
        return keyBytes.clone();
    }
}
