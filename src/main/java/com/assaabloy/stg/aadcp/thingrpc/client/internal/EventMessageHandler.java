/*
 * Receives each incoming message whose 'i' is the event cid 0, on ComHandler's read thread.
 */
package com.assaabloy.stg.aadcp.thingrpc.client.internal;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcThingMessage;

public interface EventMessageHandler {
    void handleFullMessage(ThingRpcThingMessage trThingMessage);
}
