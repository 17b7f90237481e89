package com.assaabloy.mobilekeys.api;

/**
 * Told when the endpoint (flag 1) or the list of mobile keys (flag 2) changed.
 */
public interface MobileKeysListener {
    void onStatus(int flags);
}
