package com.assaabloy.mobilekeys.api;

/**
 * Parameters the application adds to the SDK's analytics events.
 */
public interface EventParameters {
    String customEventValue();
}
