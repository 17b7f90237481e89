package com.assaabloy.seos.access.crypto;

/** Hash (or MAC) algorithms a session or keyset can name, with their identifier byte. */
public enum HashAlgorithm {
    SHA_1((byte) 0x06),
    SHA_256((byte) 0x07),
    CMAC_AES((byte) 0x09);

    private final byte algorithmId;

    HashAlgorithm(byte algorithmId) {
        this.algorithmId = algorithmId;
    }

    public byte algorithmId() {
        return algorithmId;
    }
}
