/*
 * Tracks the reply to one client request. The first incoming message is stored, optionally
 * validated and handed to a ResponseHandler, and then an event is reported that waitForResponse
 * blocks on. A caller without a handler waits and then calls checkAndExtractResponse, which
 * applies the same validation to the stored message and either returns the payload or throws.
 */
package com.assaabloy.stg.aadcp.thingrpc.client.internal;

import com.assaabloy.stg.aadcp.thingrpc.client.ReqException;
import com.assaabloy.stg.aadcp.thingrpc.client.ResponseHandler;
import com.assaabloy.stg.aadcp.thingrpc.common.BadPeer;
import com.assaabloy.stg.aadcp.thingrpc.common.ComException;
import com.assaabloy.stg.aadcp.thingrpc.common.ConType;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingExceptionMessage;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer;
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcThingMessage;
import com.assaabloy.stg.aadcp.thingrpc.common.ToWaitFor;

public class ClientConi {

    /**
     * Reported once the first message has been handled; it both releases waiters and makes
     * handleMessage ignore every later message.
     */
    private final ToWaitFor responseEvent = new ToWaitFor();
    private final ConType type;
    private final ResponseHandler responseHandler;
    private final ThingRpcDomainSerializer serializer;
    /**
     * Set only by handleMessage; while it is still null, checkAndExtractResponse throws
     * ComException.
     */
    private ThingRpcThingMessage fullMessage;

    public ClientConi(ConType type, ResponseHandler responseHandler, ThingRpcDomainSerializer serializer) {
        this.type = type;
        this.responseHandler = responseHandler;
        this.serializer = serializer;
    }

    public ClientConi(ConType type, ThingRpcDomainSerializer serializer) {
        this.type = type;
        this.responseHandler = null;
        this.serializer = serializer;
    }

    public boolean waitForResponse(long timeout) {
        return responseEvent.waitForIt(timeout);
    }

    public Object checkAndExtractResponse() {
        return ClientConi.checkAndExtractResponse(fullMessage, serializer);
    }

    /**
     * Checks run in order: missing message, internal message (its text becomes the ComException
     * message), missing 'i', missing 'z'. A non-empty 'x' marks a thing-side failure: 'z' is
     * converted to a ThingExceptionMessage and, for x "E" and message "oops", ReqException gets
     * "Thing-side exception for request, message from thing: oops". A null or empty 'x' returns
     * 'z' unchanged.
     */
    private static Object checkAndExtractResponse(ThingRpcThingMessage responseTrm, ThingRpcDomainSerializer serializer) {
        if (responseTrm == null) {
            throw new ComException("no message supplied");
        }
        if (responseTrm.isInternal()) {
            throw new ComException(responseTrm.getInternalMessage());
        }
        if (responseTrm.getI() == null) {
            throw new BadPeer("missing 'i' in message from host");
        }
        if (responseTrm.getZ() == null) {
            throw new BadPeer("missing 'z' object field in message from host");
        }
        final Object r = responseTrm.getZ();
        final String x = responseTrm.getX();
        if (x != null && !x.isEmpty()) {
            // we have a ThingRpcException
            final StringBuilder sb = new StringBuilder();
            sb.append("Thing-side exception for request, ");
            final ThingExceptionMessage tem = serializer.convertTo(r, ThingExceptionMessage.class);
            final String message = tem.getMessage();
            sb.append("message from thing: ");
            // A null message leaves the text ending in "message from thing: ".
            if (message != null) {
                sb.append(message);
            }
            throw new ReqException(x, sb.toString());
        } else {
            return r;
        }

    }


    public boolean hasHappened() {
        return responseEvent.hasHappened();
    }

    public boolean isSingleRoundTrip() {
        return type.isSingleRoundTrip();
    }

    public void handleMessage(ThingRpcThingMessage fullMessage) {

        // only the first message is handled
        if (responseEvent.hasHappened()) {
            return;
        }

        // Stored before the event is reported, so the message is in place when waiters are
        // released.
        this.fullMessage = fullMessage;

        if (responseHandler!=null) {
            // A valid payload goes to handleResponse; a validation failure or an exception from
            // handleResponse goes to handleException instead of propagating to the read thread.
            try {
                final Object response = ClientConi.checkAndExtractResponse(fullMessage, serializer);
                responseHandler.handleResponse(response);
            } catch (Exception e) {
                responseHandler.handleException(e);
            }
        }

        responseEvent.reportHappened();
    }

}
