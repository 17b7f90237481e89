/*
 * Checked exception for ThingRpc failures; each constructor passes its message and cause straight
 * to Exception, and the no-argument form leaves both null.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

@SuppressWarnings({"serial"})
public class ThingRpcException extends Exception {
    public ThingRpcException() {
    }

    public ThingRpcException(Exception ex) {
        super(ex);
    }

    public ThingRpcException(String message, Exception ex) {
        super(message, ex);
    }

    public ThingRpcException(String message) {
        super(message);
    }
}
