package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMeta;

/**
 * A named object in a session; each method starts one conversation by name.
 */
public interface ThingRpcObject {

    /**
     * Single response conversation with zero params.
     * @param conversationName
     * @return a callconi for the conversation
     */
    CallConi call(String conversationName);

    /**
     * Single response conversation with one or zero params.
     * @param conversationName
     * @param params can be null
     * @return a callconi for the conversation
     */
    CallConi call(String conversationName, ThingRpcSerializable params);

    /**
     * Single response conversation with one or zero params, the response is handed to the given {@link ResponseHandler}.
     * @param conversationName
     * @param params can be null
     * @param responseHandler
     * @return a callconi for the conversation
     */
    CallConi call(String conversationName, ThingRpcSerializable params, ResponseHandler responseHandler);

    /**
     * Event conversation, each event is handed to the given {@link EventHandler}.
     */
    EventConi event(String conversationName, EventHandler eventHandler);

    /**
     * ThingRpcObjectSpec reads the name and doc through the getMeta conversation, not through
     * these getters.
     */
    String getDoc();

    String getName();

    GetMeta.Response getMetaResponse();

}
