/*
 * Crypto failure type, optionally wrapping the exception that caused it.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class ThingRpcCryptoException extends ThingRpcException {

    public ThingRpcCryptoException() {
    }

    public ThingRpcCryptoException(Exception e) {
        super(e);
    }
}
