/*
 * Supplies P256CryptoLib instances. Callers obtain it only through init, which creates the
 * provider, registers it with ThingRpcCrypto and then returns it.
 */
package com.assaabloy.stg.aadcp.thingrpc.common.p256;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcCrypto;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcCryptoLib;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcCryptoLibProvider;

public final class P256CryptoLibProvider implements ThingRpcCryptoLibProvider<P256KeyRef> {

    private P256CryptoLibProvider() {

    }

    @Override
    public ThingRpcCryptoLib<P256KeyRef> cryptoLib() {
        // Each call returns a new instance.
        return new P256CryptoLib();
    }

    public static ThingRpcCryptoLibProvider<P256KeyRef> init() {
        P256CryptoLibProvider provider = new P256CryptoLibProvider();

        ThingRpcCrypto.init(provider);

        return provider;
    }
}
