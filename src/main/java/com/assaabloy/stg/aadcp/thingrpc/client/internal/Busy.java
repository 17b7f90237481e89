/*
 * Unchecked exception raised when the outgoing request queue stays full past its wait timeout.
 */
package com.assaabloy.stg.aadcp.thingrpc.client.internal;

public class Busy extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public Busy(String message) {
        super(message);
    }

}
