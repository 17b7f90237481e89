/*
 * The two session events, opened and closed, that the callback dispatches.
 */
package com.assaabloy.mobilekeys.api.securesession;

public enum SecureSessionEventType {
    SECURE_SESSION_OPENED, SECURE_SESSION_CLOSED
}
