package com.assaabloy.mobilekeys.api.secureelement;

/**
 * A connection to a secure element; uninstalling it ends with one of the results below.
 */
public interface SecureElementConnection {
    enum UninstallResult {
        OK, FAILED
    }
}
