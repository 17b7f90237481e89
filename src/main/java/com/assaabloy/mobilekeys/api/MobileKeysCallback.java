package com.assaabloy.mobilekeys.api;

/**
 * Told when an asynchronous mobile keys transaction ends.
 */
public interface MobileKeysCallback {
    void handleMobileKeysTransactionCompleted();

    void handleMobileKeysTransactionFailed(MobileKeysException e);
}
