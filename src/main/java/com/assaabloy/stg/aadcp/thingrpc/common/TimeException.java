/*
 * Time-related failure and a subtype of ComException; its constructors forward the message and
 * cause unchanged.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class TimeException extends ComException {
    private static final long serialVersionUID = 1L;

    public TimeException(final Throwable ex) {
        super(ex);
    }

    public TimeException(String message) {
        super(message);
    }

    public TimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
