package com.assaabloy.mobilekeys.api.ble.internal;

/**
 * Runs when a network-only trigger does not open a reader.
 */
public interface DoNotOpenNetworkAction {
    void run();
}
