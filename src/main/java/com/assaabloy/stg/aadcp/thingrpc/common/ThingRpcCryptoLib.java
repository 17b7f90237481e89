/*
 * Signing and verification contract over a key reference type; verify reports a bad signature by
 * throwing rather than by returning false.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public interface ThingRpcCryptoLib<T extends ThingRpcKeyRef> {
    byte[] sign(byte[] data, T key);
    int getSignatureSizeBytes();
    byte[] getPublicKey(T keyRef) throws BadKeyRefException;
    void verify(byte[] data, byte[] signature, byte[] publicKey) throws BadSignatureException;
}
