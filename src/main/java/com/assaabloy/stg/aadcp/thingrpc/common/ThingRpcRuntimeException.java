/*
 * Unchecked counterpart of the ThingRpc checked exception; its constructors hand the message and
 * cause straight to RuntimeException.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

@SuppressWarnings("serial")
public class ThingRpcRuntimeException extends RuntimeException {
    public ThingRpcRuntimeException(Throwable e) {
        super(e);
    }

    public ThingRpcRuntimeException(String message) {
        super(message);
    }

    public ThingRpcRuntimeException(String message, Throwable e) {
        super(message, e);
    }
}
