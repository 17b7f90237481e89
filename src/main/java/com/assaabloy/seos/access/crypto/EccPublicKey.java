package com.assaabloy.seos.access.crypto;

/** A P-256 public key: its coordinates, its uncompressed point encoding, and ECDSA verification. */
public interface EccPublicKey {
    /** 0x04 followed by the 32-byte X and Y coordinates. */
    byte[] uncompressedPoint();

    byte[] getX();

    byte[] getY();

    byte[] getQ();

    /** ECDSA with SHA-256 over {@code data}. */
    void verify(byte[] data, EcdsaSignature signature) throws InvalidSignatureException;
}
