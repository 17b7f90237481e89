package com.assaabloy.mobilekeys.api.ble;

/**
 * Scanning was asked for while the application may not scan in the background.
 */
public class ServiceNotInForegroundException extends RuntimeException {

    public ServiceNotInForegroundException(String message) {
        super(message);
    }
}
