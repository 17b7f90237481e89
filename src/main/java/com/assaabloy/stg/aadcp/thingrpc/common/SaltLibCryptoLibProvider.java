/*
 * Provider that registers itself as the global ThingRpcCrypto provider when init is called.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * Initialization of ThingRpcCryptoLib with Saltlib.
 */
public final class SaltLibCryptoLibProvider implements ThingRpcCryptoLibProvider<SaltLibKeyRef> {
    private SaltLibCryptoLibProvider() {
    }

    public static SaltLibCryptoLibProvider init() {
        SaltLibCryptoLibProvider p = new SaltLibCryptoLibProvider();
        ThingRpcCrypto.init(p);
        return p;
    }

    @Override
    public ThingRpcCryptoLib<SaltLibKeyRef> cryptoLib() {
        // Each call returns a new SaltLibCryptoLib with its own SecureRandom-backed Rand.
        return SaltLibCryptoLib.createSecure();
    }
}
