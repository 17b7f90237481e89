package app.keystore;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * The card's answer to the reader's cryptogram: its own challenge, the reader's challenge and the card's
 * key part, encrypted (CBC, zero IV) with the keyset's first key and followed by the 8-byte CMAC under the
 * second, as the reader's cryptogram is.
 */
public final class AuthResponseBuilder {
    private AuthResponseBuilder() {
    }

    public static KeyBlock establish(SymmetricKeyPair keys, byte[] cardChallenge, byte[] readerChallenge, byte[] cardKeyPart) {
        byte[] plain = ByteUtils2.concat(cardChallenge, readerChallenge, cardKeyPart);
        byte[] cryptogram = keys.macKey().encrypt(plain, new byte[keys.macKey().algorithm().blockSize()], false);
        byte[] mac = CryptoUtils.truncateMac(keys.encryptionKey().cmac(cryptogram));
        return new KeyBlock(KeyBlock.TYPE_B, ByteUtils2.concat(cryptogram, mac));
    }
}
