package com.assaabloy.seos.access.crypto;

/** Block ciphers a keyset can name, with the identifier byte that Seos objects carry for them. */
public enum EncryptionAlgorithm {
    AES_128(16, 16, (byte) 0x09, "AES", "AES/CBC/NoPadding");

    private final int keySize;
    private final int blockSize;
    private final byte algorithmId;
    private final String algorithmName;
    private final String algorithmTransformation;

    EncryptionAlgorithm(int keySize, int blockSize, byte algorithmId, String algorithmName, String algorithmTransformation) {
        this.keySize = keySize;
        this.blockSize = blockSize;
        this.algorithmId = algorithmId;
        this.algorithmName = algorithmName;
        this.algorithmTransformation = algorithmTransformation;
    }

    public int keySize() {
        return keySize;
    }

    public int blockSize() {
        return blockSize;
    }

    public byte algorithmId() {
        return algorithmId;
    }

    public String algorithmName() {
        return algorithmName;
    }

    public String algorithmTransformation() {
        return algorithmTransformation;
    }
}
