/*
 * Unchecked exception carrying only a message, with no cause or extra fields.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

public class Timeout extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public Timeout(String msg) {
        super(msg);
    }

}
