/*
 * Lets a JCA SecretKey pass through Bouncy Castle code that expects a KeyParameter, while the
 * parent's byte view is blocked.
 */
package app.keystore;

import javax.crypto.SecretKey;

import org.bouncycastle.crypto.params.KeyParameter;

public class KeyParameters extends KeyParameter {

    private final SecretKey key;

    public KeyParameters(SecretKey key) {
        // The parent constructor needs an array, so a fresh 16-byte one is passed.
        super(new byte[16]);
        this.key = key;
    }

    @Override
    public byte[] getKey() {
        // Callers must use getSecretKey instead.
        throw new UnsupportedOperationException(StringDecoder.decode("", (char) (XorKeySourceB.nextInt() ^ 0x58d050bf), (char) (CharKeyB.nextInt() ^ 0xe5c6017), (char) (CharKeyB.nextInt() ^ 0xe5c60b8)));
    }

    public SecretKey getSecretKey() {
        return key;
    }
}
