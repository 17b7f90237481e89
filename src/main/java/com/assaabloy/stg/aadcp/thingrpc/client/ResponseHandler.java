package com.assaabloy.stg.aadcp.thingrpc.client;

/**
 * Handles the response from a call to a {@link CallConi}
 */
public interface ResponseHandler {

    /**
     * Called with a response received from a request.
     * @param response the received response
     */
    void handleResponse(Object response);

    /**
     * Called for any exception happening
     * @param e exception
     */
    void handleException(Exception e);
}
