/*
 * Declares a handle to one call's reply, read as bytes or a converted type.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

public interface CallConi {

    byte[] get();

    byte[] get(long timeoutMillis);

    <T> T get(Class<T> type);

    <T> T get(long timeoutMillis, Class<T> type);

    boolean hasResponse();

}
