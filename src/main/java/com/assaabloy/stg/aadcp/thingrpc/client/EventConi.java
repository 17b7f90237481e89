package com.assaabloy.stg.aadcp.thingrpc.client;

public interface EventConi {

    byte[] get();

    byte[] get(long timeoutMillis);

}
