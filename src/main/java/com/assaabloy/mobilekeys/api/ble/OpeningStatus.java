package com.assaabloy.mobilekeys.api.ble;

/**
 * Outcome of an opening attempt.
 */
public enum OpeningStatus {
    SUCCESS,
    BUSY,
    TIMED_OUT,
    BLUETOOTH_COMMUNICATION_FAILED
}
