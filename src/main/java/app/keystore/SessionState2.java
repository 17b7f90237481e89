package app.keystore;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/** The card's challenge and key part for keysets in pseudo-random mode, derived from the keyset's seed. */
public final class SessionState2 {
    private SessionState2() {
    }

    public static Derived derive(SymmetricKeyPair keys, short seed) {
        byte[] block = KeyDerivation.deriveKey(keys.encryptionKey(), ByteUtils2.shortToBytes(seed), 1, new byte[0]);
        return new Derived(block);
    }

    public static final class Derived {
        private final byte[] block;

        private Derived(byte[] block) {
            this.block = block;
        }

        public byte[] toNonce8() {
            return java.util.Arrays.copyOf(block, 8);
        }

        public byte[] toNonce16() {
            return java.util.Arrays.copyOf(block, 16);
        }
    }
}
