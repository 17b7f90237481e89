/*
 * Unchecked error thrown by ThingRpcCrypto.cryptoLib when no provider has been registered.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class ThingRpcCryptoNotInitialized extends RuntimeException {
    public ThingRpcCryptoNotInitialized(String msg) {
        super(msg);
    }
}
