package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Told when the content of the secure element (the key vault) changes.
 */
public interface SecureElementListener {
    void onSecureElementChange();
}
