package com.assaabloy.mobilekeys.api.ble;

/**
 * Told when a scanned reader comes into range, changes, or goes out of range.
 */
public interface ReaderVisibilityListener {

    void onReaderAppeared(Reader reader);

    void onReaderDisappeared(Reader reader);

    void onReaderUpdated(Reader reader);
}
