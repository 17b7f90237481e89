package com.assaabloy.seos.access.domain;

/**
 * Flags of an authentication keyset. After the common bytes: the mode byte (key-encryption-key mode in
 * the low bits, 0x80 for pseudo-random mode), the counter byte (the failed-authentication slot in its
 * low nibble) and, in pseudo-random mode, the two-byte seed.
 */
public final class AuthenticationKeysetFlags extends KeysetFlags {
    public enum KekMode {
        NONE, STATIC, DYNAMIC
    }

    private static final int PSEUDO_RANDOM = 0x80;
    private static final int KEK_MODE_MASK = 0x03;
    private static final short NO_SEED = -1;

    private final KekMode kekMode;
    private final boolean pseudoRandomMode;
    private final int counter;
    private final short seed;

    private AuthenticationKeysetFlags(int options, KekMode kekMode, boolean pseudoRandomMode, int counter, short seed) {
        super(KeyType.AUTHENTICATION_KEY, options);
        this.kekMode = kekMode;
        this.pseudoRandomMode = pseudoRandomMode;
        this.counter = counter;
        this.seed = seed;
    }

    public static AuthenticationKeysetFlags fromKeysetData(byte[] keysetData) {
        int options = options(KeyType.AUTHENTICATION_KEY, keysetData);
        int mode = keysetData[2] & 0xFF;
        boolean pseudoRandom = (mode & PSEUDO_RANDOM) != 0;
        short seed = pseudoRandom ? (short) (((keysetData[4] & 0xFF) << 8) | (keysetData[5] & 0xFF)) : NO_SEED;
        return new AuthenticationKeysetFlags(options, KekMode.values()[mode & KEK_MODE_MASK], pseudoRandom,
                keysetData[3] & 0xFF, seed);
    }

    public KekMode kekMode() {
        return kekMode;
    }

    public boolean isStaticKekRequired() {
        return kekMode == KekMode.STATIC;
    }

    public boolean isDynamicKekRequired() {
        return kekMode == KekMode.DYNAMIC;
    }

    public boolean isPseudoRandomMode() {
        return pseudoRandomMode;
    }

    public short pseudoRandomSeed() {
        return seed;
    }

    @Override
    byte[] typeData() {
        byte mode = (byte) (kekMode.ordinal() | (pseudoRandomMode ? PSEUDO_RANDOM : 0));
        return pseudoRandomMode
                ? new byte[]{mode, (byte) counter, (byte) (seed >> 8), (byte) seed}
                : new byte[]{mode, (byte) counter};
    }

    public byte[] encodeRaw() {
        return encode();
    }

    public static class Builder {
        int options;
        KekMode kekMode = KekMode.NONE;

        public Builder withContact(boolean contact) {
            options |= interfaces(contact, false);
            return this;
        }

        public Builder withContactless(boolean contactless) {
            options |= interfaces(false, contactless);
            return this;
        }

        public Builder withKekMode(KekMode kekMode) {
            this.kekMode = kekMode;
            return this;
        }

        public AuthenticationKeysetFlags build() {
            return new AuthenticationKeysetFlags(options, kekMode, false, 0, NO_SEED);
        }
    }

    /** The builder for the keysets of an AKE key slot. */
    public static final class AkeBuilder extends Builder {
        @Override
        public AkeBuilder withContact(boolean contact) {
            super.withContact(contact);
            return this;
        }

        @Override
        public AkeBuilder withContactless(boolean contactless) {
            super.withContactless(contactless);
            return this;
        }

        public AkeBuilder withDynamicKek(boolean dynamicKek) {
            kekMode = dynamicKek ? KekMode.DYNAMIC : KekMode.NONE;
            return this;
        }
    }
}
