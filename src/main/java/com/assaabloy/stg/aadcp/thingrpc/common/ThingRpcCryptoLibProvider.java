/*
 * Supplies the crypto library that ThingRpcCrypto hands out.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public interface ThingRpcCryptoLibProvider<T extends ThingRpcKeyRef> {
    ThingRpcCryptoLib<T> cryptoLib();
}
