package com.assaabloy.mobilekeys.api;

/**
 * Receives the SDK's in-process events.
 */
public interface EventReceiver {
    void onEvent(Object event);
}
