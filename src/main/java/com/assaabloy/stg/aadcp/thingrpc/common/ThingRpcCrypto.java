/*
 * Global registry holding one ThingRpcCryptoLibProvider in a static field. init replaces any
 * earlier provider, and cryptoLib delegates to whichever provider is current.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * ThingRpcCrypto must be initialized with a ThingRpcCryptoLibProvider before use.
 */
public final class ThingRpcCrypto {
    private static ThingRpcCryptoLibProvider provider;

    private ThingRpcCrypto() {
    }

    public static ThingRpcCryptoLibProvider init(ThingRpcCryptoLibProvider provider) {
        ThingRpcCrypto.provider = provider;
        return provider;
    }

    public static ThingRpcCryptoLib cryptoLib() {
        // Reading the field once means the null check and the delegating call use the same
        // provider.
        ThingRpcCryptoLibProvider provider = ThingRpcCrypto.provider;
        if (provider == null) {
            throw new ThingRpcCryptoNotInitialized("ThingRpc crypto library not initialized, call ThingRpcCrypto.init with ThingRpcCryptoLibProvider instance");
        }
        // Whether the returned library is new or shared depends on the provider.
        return provider.cryptoLib();
    }
}
