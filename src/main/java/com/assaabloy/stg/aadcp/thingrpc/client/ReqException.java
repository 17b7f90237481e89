/*
 * Unchecked exception for a failed request that carries an error-type string beside the message;
 * getType returns that string.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

/** Represents an error response from a ThingRPC call, with an error type and a message.
 */
public class ReqException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final String FORBIDDEN = "Forbidden";
    public static final String UNAUTHORIZED = "Unauthorized";
    public static final String BAD_REQUEST = "Bad Request";
    /**
     * BAD_REQUEST, BLACKLISTED and BAD_SIGNATURE_EXCEPTION hold the same text, so comparing
     * getType() with any one of them also matches the other two.
     */
    public static final String BLACKLISTED = "Bad Request";
    public static final String BAD_SIGNATURE_EXCEPTION = "Bad Request";
    public static final String INTERNAL_ERROR = "Internal Server Error";

    private final String type;

    public ReqException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String toString() {
        return "ReqException/" + type + ", " + getMessage();
    }

    public String getType() {
        return type;
    }

}
