package com.assaabloy.stg.aadcp.thingrpc.client;

public interface EventHandler {

    void handleEvent(Object event);

}
